/*
 * A plain holder for the app's stored settings, with no logic of its own: every member is a field
 * or a one-line accessor that reads or replaces a field directly. Nothing is checked, trimmed or
 * converted on the way in, so a value comes back exactly as it was set. One object is filled field
 * by field by its caller.
 */
package com.zaldevel.baseclass;

/**
 * 应用配置: what BaseApplication.GetBaseAppConfig reads from the preferences.
 */
public class BaseAppConfig {
    /**
     * Each String stays null until its setter is called, so an unset field and an empty string are
     * different values here.
     */
    private String SysID, Guolv, Welcome, LoginID, UserName, RealName, UserRank, Birthday, Sex,
            TheLabel, TheIssue, CityID, HeadImgUrl, IMState, IMPassword, IfSendWealth;
    /**
     * Booleans start as false and AppPingjia as 0 when never set, so an unset flag reads the same
     * as one set to false.
     */
    private boolean OpenGuide, Yinsi, Tuijian;
    private int AppPingjia;

    /**
     * Setters store the reference they are given and getters return it unchanged; a later setter
     * call simply overwrites the earlier value.
     */
    public String getSysID() { return SysID; }
    public void setSysID(String sysID) { SysID = sysID; }
    public void setGuolv(String guolv) { Guolv = guolv; }
    public void setWelcome(String welcome) { Welcome = welcome; }
    public String getLoginID() { return LoginID; }
    public void setLoginID(String loginID) { LoginID = loginID; }
    public String getUserName() { return UserName; }
    public void setUserName(String userName) { UserName = userName; }
    public String getRealName() { return RealName; }
    public void setRealName(String realName) { RealName = realName; }
    public String getUserRank() { return UserRank; }
    public void setUserRank(String userRank) { UserRank = userRank; }
    public String getBirthday() { return Birthday; }
    public void setBirthday(String birthday) { Birthday = birthday; }
    public String getSex() { return Sex; }
    public void setSex(String sex) { Sex = sex; }
    public String getTheLabel() { return TheLabel; }
    public void setTheLabel(String theLabel) { TheLabel = theLabel; }
    public String getTheIssue() { return TheIssue; }
    public void setTheIssue(String theIssue) { TheIssue = theIssue; }
    public String getCityID() { return CityID; }
    public void setCityID(String cityID) { CityID = cityID; }
    public String getHeadImgUrl() { return HeadImgUrl; }
    public void setHeadImgUrl(String headImgUrl) { HeadImgUrl = headImgUrl; }
    public void setIMState(String iMState) { IMState = iMState; }
    public String getIMPassword() { return IMPassword; }
    public void setIMPassword(String iMPassword) { IMPassword = iMPassword; }
    public String getIfSendWealth() { return IfSendWealth; }
    public void setIfSendWealth(String ifSendWealth) { IfSendWealth = ifSendWealth; }
    public void setOpenGuide(boolean openGuide) { OpenGuide = openGuide; }
    public boolean getYinsi() { return Yinsi; }
    public void setYinsi(boolean yinsi) { Yinsi = yinsi; }
    public boolean getTuijian() { return Tuijian; }
    public void setTuijian(boolean tuijian) { Tuijian = tuijian; }
    public void setAppPingjia(int appPingjia) { AppPingjia = appPingjia; }
}
