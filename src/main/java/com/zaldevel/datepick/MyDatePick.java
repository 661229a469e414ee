package com.zaldevel.datepick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择
 */
public class MyDatePick {

    /**
     * A date picker starting at initial ("yyyy-MM-dd"), limited to the years fromYear to toYear;
     * "确定" hands the date to listener.
     */
    public static void showDataPick(Activity activity, String initial, String title, int fromYear, int toYear,
                                    final MyAlertDialog.IChooseDateValue listener) {
        final DatePicker picker = new DatePicker(activity);
        try {
            Calendar min = Calendar.getInstance(), max = Calendar.getInstance();
            min.set(fromYear, Calendar.JANUARY, 1);
            max.set(toYear, Calendar.DECEMBER, 31);
            picker.setMaxDate(max.getTimeInMillis());
            picker.setMinDate(min.getTimeInMillis());
            String[] ymd = initial.split("-");
            picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        } catch (Exception ex) {
            // not a date, or a range the picker refuses: it keeps its own
        }
        new AlertDialog.Builder(activity).setTitle(title).setView(picker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChooseDateValue(String.format(Locale.CHINA, "%04d-%02d-%02d",
                                picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
