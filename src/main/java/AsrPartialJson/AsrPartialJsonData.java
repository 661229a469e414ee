package AsrPartialJson;

/** The asr.partial event of the speech recogniser, as Gson reads it. */
public class AsrPartialJsonData {
    private String result_type;
    private String best_result;

    public String getResult_type() {
        return result_type;
    }

    public String getBest_result() {
        return best_result;
    }
}
