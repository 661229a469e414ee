package com.zaldevel.baseclass;

/**
 * 基础常量
 */
public class BaseConstants {
    /**
     * The backend's root address, ending in "/". The system property yuwen.homepage sets it; by
     * default it is the backend stand-in on this machine (stubs/, see the README).
     */
    public static final String App_HomePage = System.getProperty("yuwen.homepage", "http://localhost:8090/");
    public static final String DATABASE_NAME = "yuwen.db";
    /** FormHelper's implicit actions are App_FromPrefix + "_" + the form's name. */
    public static final String App_FromPrefix = "com.zaldevel.yuwen";
}
