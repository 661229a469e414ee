/*
 * Checks shared app rules without opening any screen. XmlUtils fills a reply object from element
 * text, and fills one list row per element from its attributes. GlobalApp turns the saved SysID,
 * rank, issue and gift count into membership and run verdicts. BaseApplication saves a login reply
 * and clears it. AppWarnHelper flags are scoped to the user logged in now. Preferences are set
 * either directly through savePrefs or through loginNewUser, so each verdict below is checked
 * against one known combination of values.
 */
package com.zaldevel.yuwen;

import android.content.SharedPreferences;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlKeyList;
import com.zaldevel.xmlparser.XmlUtils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import static org.junit.Assert.*;

public class LibraryRulesTest extends AppTestCase {

    /**
     * Encodes the text as UTF-8 so the Chinese attribute values below reach the parser unchanged.
     */
    private static ByteArrayInputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void xmlRepliesFillEntitiesFromElementTextAndListRowsFromAttributes() throws Exception {
        XmlGetAppver ver = new XmlGetAppver();
        // The reply carries a DownUrl element, yet the assertion below expects that field to stay
        // null.
        XmlUtils.streamText2Model(xml("<root><VerName>5.1</VerName><UpdateType>1</UpdateType><IsLog>false</IsLog><DownUrl>x</DownUrl></root>"), ver);
        assertEquals("5.1", ver.VerName);
        assertEquals("1", ver.UpdateType);
        assertNull(ver.DownUrl);
        // Newlines and spaces between the tags must still leave both element values as read.
        XmlGetAppver indented = new XmlGetAppver();
        XmlUtils.streamText2Model(xml("<root>\n  <VerName>5.1</VerName>\n  <UpdateType>1</UpdateType>\n</root>"), indented);
        assertEquals("5.1", indented.VerName);
        assertEquals("1", indented.UpdateType);

        // Each row element becomes one XmlKeyList. The second row has no KeyCode attribute, so its
        // field stays null rather than taking the first row's 1.
        List<XmlKeyList> rows = XmlUtils.streamText2ModelList(xml("<root><row KeyName=\"北京\" KeyCode=\"1\"/><row KeyName=\"上海\"/></root>"), new XmlKeyList());
        assertEquals(2, rows.size());
        assertEquals("北京", rows.get(0).KeyName);
        assertEquals("上海", rows.get(1).KeyName);
        assertNull(rows.get(1).KeyCode);
    }

    /**
     * Writes the four preference keys the membership verdicts depend on. commit writes
     * synchronously, so the next ifMember or ifRunApp call already sees the values.
     */
    private static void savePrefs(String sysId, String rank, String issue, String sendWealth) {
        SharedPreferences.Editor prefs = BaseApplication.getInstance()
                .getSharedPreferences(BaseApplication.Share_AppConfig_Tag, BaseApplication.Share_Mode).edit();
        prefs.putString(BaseApplication.Share_AppConfig_SysID, sysId).putString(BaseApplication.Share_AppConfig_UserRank, rank)
                .putString(BaseApplication.Share_AppConfig_TheIssue, issue).putString(BaseApplication.Share_AppConfig_IfSendWealth, sendWealth).commit();
    }

    @Test
    public void membershipGatesFollowRankTrialsAndIssue() {
        GlobalApp app = GlobalApp.getGlobalApp();
        // Nothing has been saved before this line, so no login is seen.
        assertEquals("NoLogin", app.ifMember());
        // SysID 0 with issue T counts as a member even at rank 1.
        savePrefs("0", "1", "T", "0");
        assertEquals("YesMember", app.ifMember());
        savePrefs("10001", "1", "I", "2");
        assertEquals("NoMember", app.ifMember());
        assertEquals("YesSendwealth", app.ifRunApp());
        // The argument "1" runs whatever the rank, "0" falls back to the gift verdict, and null
        // gives Error.
        assertEquals("YesRun", app.ifRunAppCharge("1"));
        assertEquals("YesSendwealth", app.ifRunAppCharge("0"));
        assertEquals("Error", app.ifRunAppCharge(null));
        // Zero gifts gives NoSendwealth, and a gift count that is not a number gives Error.
        savePrefs("10001", "1", "I", "0");
        assertEquals("NoSendwealth", app.ifRunApp());
        savePrefs("10001", "1", "I", "many");
        assertEquals("Error", app.ifRunApp());
        // Rank 2 makes the same account a member, and then even "0" content runs.
        savePrefs("10001", "2", "I", "0");
        assertEquals("YesMember", app.ifMember());
        assertEquals("YesRun", app.ifRunAppCharge("0"));
    }

    @Test
    public void savedLoginReadsBackUntilCleared() {
        BaseApplication app = BaseApplication.getInstance();
        // Before any login the config holds defaults: SysID "0", issue "T", Tuijian true and Yinsi
        // false.
        BaseAppConfig fresh = app.GetBaseAppConfig();
        assertEquals("0", fresh.getSysID());
        assertEquals("T", fresh.getTheIssue());
        assertTrue(fresh.getTuijian());
        assertFalse(fresh.getYinsi());

        XmlGetRegAppLogin login = new XmlGetRegAppLogin();
        login.SysID = "10007";
        login.UserName = "小明";
        login.UserRank = "1";
        login.AppVer = "I";
        login.HeadImgUrl = "yuwen/head/10007.jpg";
        // HeadImgUrl is given relative. It reads back prefixed with App_HomePage and incUpload/,
        // so yuwen/head/10007.jpg becomes App_HomePage + "incUpload/yuwen/head/10007.jpg".
        app.SaveLoginInfo(login, "xiaoming");
        BaseAppConfig saved = app.GetBaseAppConfig();
        assertTrue(app.ifLogin());
        assertEquals("10007", saved.getSysID());
        assertEquals("小明", saved.getUserName());
        assertEquals("I", saved.getTheIssue());
        assertEquals(AppConstants.App_HomePage + "incUpload/yuwen/head/10007.jpg", saved.getHeadImgUrl());

        // After clearing, ifLogin is false and the user name reads back as an empty string rather
        // than null.
        app.ClearLoginInfo();
        assertFalse(app.ifLogin());
        assertEquals("", app.GetBaseAppConfig().getUserName());
    }

    @Test
    public void warnFlagsBelongToTheUserLoggedInNow() throws Exception {
        // Each loginNewUser call gives a different account. The message flag set for the first
        // account must not be seen after the second login, and setting message must leave newver
        // untouched.
        loginNewUser();
        AppWarnHelper.InsertAppWarn(AppWarnHelper.AppWarnEnum.message);
        assertTrue(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message));
        assertFalse(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver));
        loginNewUser();
        assertFalse(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message));
        // Insert followed by Delete for the same kind leaves the flag unset.
        AppWarnHelper.InsertAppWarn(AppWarnHelper.AppWarnEnum.message);
        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.message);
        assertFalse(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message));
    }
}
