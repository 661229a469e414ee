package com.zaldevel.datepick;

/**
 * 日期选择对话框的回调
 */
public class MyAlertDialog {

    public interface IChooseDateValue {
        /** The chosen date as "yyyy-MM-dd". */
        void onChooseDateValue(String strValue);
    }
}
