/*
 * Robolectric tests of the main screen. They cover table creation, the tab host and its radio
 * buttons, back-twice-to-exit, the version check against the backend's appver entry, and the
 * unread-message and rank refresh at launch. Each test builds MainActivity through setup. It then
 * either advances the main looper or polls with waitFor, because the launch starts request threads
 * whose replies arrive later. Child screens are read from the shadow activity's started intents
 * and are built separately. Their results are handed back through receiveResult, in the order a
 * user would meet them.
 */
package com.zaldevel.yuwen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.AppWarnHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.calverio.AppConstants;
import cn.pedant.SweetAlert.SweetAlertDialog;
import data.database.InitDBUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void launchCreatesTablesShowsTabsAndAsksPrivacyUntilAccepted() {
        // setup runs create, start and resume, so by this query the database helper has made all
        // three tables it counts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Cursor tables = InitDBUtil.getInstance(main).getReadableDatabase()
                .rawQuery("select name from sqlite_master where name in ('BootAppCache','AppWarn','Forumlibrary')", null);
        assertEquals(3, tables.getCount());
        tables.close();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // The home tab is the current one right after launch.
        assertEquals(R.id.TabHome, tabHost.getCurrentView().getId());

        // The first screen started for a result is the welcome screen, with request code 102.
        ShadowActivity.IntentForResult welcome = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, welcome.requestCode);
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome.intent).setup().get();
        assertFalse(splash.isFinishing());
        // The welcome screen finishes by itself after some time, so the test polls instead of
        // asserting once.
        waitFor(splash::isFinishing);
        // Handing the welcome screen's own result code back makes the main screen start
        // YinsiActivity next, because privacy has not been agreed yet.
        shadowOf(main).receiveResult(welcome.intent, shadowOf(splash).getResultCode(), null);
        Intent yinsi = shadowOf(main).getNextStartedActivity();
        assertEquals(YinsiActivity.class.getName(), yinsi.getComponent().getClassName());
        // Advances the main looper's clock 200 ms, then waits until the backend has logged a
        // Main/UserStat call from this launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> backend.getLog().contains("Main/UserStat"));

        Activity privacy = Robolectric.buildActivity(YinsiActivity.class, yinsi).setup().get();
        // Agreeing finishes the privacy screen. The same welcome result is then handed back with
        // RESULT_OK, and this time nothing further is started.
        privacy.findViewById(R.id.btnAgree).performClick();
        assertTrue(privacy.isFinishing());
        // Clears the queue first, so the null check sees only what the repeated result starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(welcome.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tabButtonsSwitchTabsAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        RadioButton home = main.findViewById(R.id.rbTabHome), zuowen = main.findViewById(R.id.rbTabZuowen),
                myself = main.findViewById(R.id.rbTabMyself);
        // A radio click switches the tab by tag and keeps the buttons single-choice: zuowen
        // checked, home unchecked.
        zuowen.performClick();
        assertEquals("zuowen", tabHost.getCurrentTabTag());
        assertTrue(zuowen.isChecked());
        assertFalse(home.isChecked());
        myself.performClick();
        assertEquals(R.id.TabMyself, tabHost.getCurrentView().getId());

        // The first back press only queues a toast, which shows once the looper idles, and the
        // screen stays open. A second press, with no clock advanced in between, finishes it.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionSetsFlagAndIconAndForcedUpgradeOpensMarket() throws Exception {
        // A logged-in user gets the per-user newver flag. Installed version 4.0 together with
        // UpdateType 1 must lead to the forced-upgrade dialog.
        loginNewUser();
        PackageInfo installed = shadowOf(BaseApplication.getInstance().getPackageManager())
                .getInternalMutablePackageInfo(BaseApplication.getInstance().getPackageName());
        installed.versionName = "4.0";
        JsonObject appver = backend.getData().getAsJsonObject("appver");
        // This edits the backend's shared data, which later replies read, so the finally block
        // puts UpdateType back to 0 for the rest of the run.
        appver.addProperty("UpdateType", "1");
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Runs main-looper tasks due within six simulated seconds, then waits for the
            // SweetAlert dialog to appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
            assertTrue(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver));
            // Pause and resume redraw the Myself button, which now carries the
            // main_button_myself_new top drawable because newver is set.
            controller.pause().resume();
            RadioButton myself = controller.get().findViewById(R.id.rbTabMyself);
            assertEquals(R.drawable.main_button_myself_new, shadowOf(myself.getCompoundDrawables()[1]).getCreatedFromResId());

            // Confirming the forced upgrade opens the market page for com.zaldevel.yuwen and
            // finishes the main screen.
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            assertEquals("market://details?id=com.zaldevel.yuwen", shadowOf(controller.get()).getNextStartedActivity().getDataString());
            assertTrue(controller.get().isFinishing());
        } finally {
            appver.addProperty("UpdateType", "0");
        }

        // With 5.0 installed, a fresh launch must clear the newver flag.
        installed.versionName = "5.0";
        // Counts earlier GetAppVer calls, so the wait below needs a call made by this launch.
        long checks = backend.getLog().stream().filter("Main/GetAppVer"::equals).count();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The flag is read once the launch's request threads, which also write flags, are done.
        waitFor(() -> backend.getLog().stream().filter("Main/GetAppVer"::equals).count() > checks);
        waitFor(() -> !AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver));
    }

    @Test
    public void launchFlagsUnreadMessagesAndRefreshesMembership() throws Exception {
        String me = loginNewUser();
        // Rank 2 is saved only on this device. The launch must replace it with the account's rank
        // from the backend, which is "1", as the wait below checks.
        BaseApplication.getInstance().SaveUserRank("2");
        Map<String, String> message = new HashMap<>();
        message.put("MContext", "欢迎使用");
        message.put("CreateID", "10000");
        message.put("FriendID", me);
        // Posts a message from sender 10000 straight to the backend, so this user has one unread
        // message before launch.
        call(AppConstants.App_AppComUrl + "Main/postSendMessage/", message);

        // Both the message flag and the refreshed rank arrive asynchronously, so one poll waits
        // for both.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message)
                && "1".equals(BaseApplication.getInstance().GetBaseAppConfig().getUserRank()));

        // After logging out, a launch must leave the message flag unset.
        BaseApplication.getInstance().ClearLoginInfo();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message));
    }
}
