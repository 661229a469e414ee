/*
 * Stores per-feature "new item" flags through AppWarnDBUtil. Each AppWarnEnum value is mapped to a
 * fixed string key: message to "1", lookme to "2", forum to "3", news to "4" and newver to "5".
 * Insert marks a flag with updateNew, Delete clears it with deleteNew, and get reads it with
 * getAppReadStateNew. The three switches must keep the same mapping, or a flag set under one key
 * would be read or cleared under another.
 */
package com.zaldevel.commhelper;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.database.AppWarnDBUtil;

public class AppWarnHelper {

    /**
     * Switching on a null argument throws NullPointerException before any database call is made.
     */
    public static void InsertAppWarn(AppWarnEnum appWarnEnum) {
        AppWarnDBUtil appWarnDBUtil = AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        switch (appWarnEnum)
        {
            case message:
                appWarnDBUtil.updateNew("1");
                break;
            case lookme:
                appWarnDBUtil.updateNew("2");
                break;
            case forum:
                appWarnDBUtil.updateNew("3");
                break;
            case news:
                appWarnDBUtil.updateNew("4");
                break;
            case newver:
                appWarnDBUtil.updateNew("5");
                break;
            default:
                break;
        }
    }
    public static void DeleteAppWarn(AppWarnEnum appWarnEnum) {
        AppWarnDBUtil appWarnDBUtil = AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        switch (appWarnEnum)
        {
            case message:
                appWarnDBUtil.deleteNew("1");
                break;
            case lookme:
                appWarnDBUtil.deleteNew("2");
                break;
            case forum:
                appWarnDBUtil.deleteNew("3");
                break;
            case news:
                appWarnDBUtil.deleteNew("4");
                break;
            case newver:
                appWarnDBUtil.deleteNew("5");
                break;
            default:
                break;
        }
    }

    public static Boolean getAppWarn(AppWarnEnum appWarnEnum) {
        AppWarnDBUtil appWarnDBUtil = AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        // Stays false only if no case matches, which the five current enum values never allow.
        Boolean isnew = false;
        switch (appWarnEnum)
        {
            case message:
                isnew=appWarnDBUtil.getAppReadStateNew("1");
                break;
            case lookme:
                isnew=appWarnDBUtil.getAppReadStateNew("2");
                break;
            case forum:
                isnew=appWarnDBUtil.getAppReadStateNew("3");
                break;
            case news:
                isnew=appWarnDBUtil.getAppReadStateNew("4");
                break;
            case newver:
                isnew=appWarnDBUtil.getAppReadStateNew("5");
                break;
            default:
                break;
        }
        return isnew;
    }


    /**
     * Keys are written into the switches above, not taken from ordinal(), so reordering these
     * constants does not change stored keys.
     */
    public enum AppWarnEnum
    {
        message,
        lookme,
        forum,
        news,
        newver
    }
}
