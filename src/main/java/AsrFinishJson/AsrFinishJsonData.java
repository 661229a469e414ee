package AsrFinishJson;

/** The asr.finish event of the speech recogniser, as Gson reads it. */
public class AsrFinishJsonData {
    private String desc;
    private int error;
    private int sub_error;

    public String getDesc() {
        return desc;
    }

    public int getError() {
        return error;
    }

    public int getSub_error() {
        return sub_error;
    }
}
