package com.zaldevel.baseclass;

public class BaseConstantsFunClass {
    /** This app's folder in the OSS bucket, without a leading or trailing "/". */
    public static String getOssRootDir() {
        return "yuwen";
    }
}
