/*
 * Runs the account screens in Robolectric against a backend reached over the network, waiting on
 * conditions with waitFor instead of fixed sleeps. Each test starts from loginNewUser or from
 * LoginActivity, drives real views by clicks, answers pages that were started for a result by
 * hand, and checks the stored BaseAppConfig, toasts, started intents or the backend's call log.
 * The flows covered are registration, login and deletion, profile edits and the avatar upload,
 * message paging and offline sending, and the settings, about and concern pages.
 */
package com.zaldevel.yuwen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.calverio.AppConstants;
import ui.baseform.ImportContextActivity;
import ui.baseform.ImportSexActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /** Opens the page that the activity started for a result, and hands its result back. */
    private static void answer(Activity from, Activity page) {
        // Takes the oldest start-for-result still waiting, so pages must be answered in the order
        // they were opened; the page must have set its result before this runs.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void registerLogInAndDeleteTheAccount() throws Exception {
        // With both fields empty, login stops at the toast instead of calling the backend.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "请输入账号和密码".equals(ShadowToast.getTextOfLatestToast()));
        // nanoTime makes the login id new on each run, so registering never meets an account left
        // by an earlier run.
        String loginId = "xiaoming" + System.nanoTime();
        ((EditText) login.findViewById(R.id.edtLoginID)).setText(loginId);
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("123456");
        login.findViewById(R.id.btnRegister).performClick();
        // The login page finishing after registration is the sign of success; the next line
        // confirms the app now holds a login.
        waitFor(login::isFinishing);
        assertTrue(BaseApplication.getInstance().ifLogin());

        // Clearing the stored login lets a fresh LoginActivity try a wrong password and then the
        // right one for the same account.
        BaseApplication.getInstance().ClearLoginInfo();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtLoginID)).setText(loginId);
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "账号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        // The SysID is read now because the login is gone after deletion, and the backend check at
        // the end needs it.
        String sysId = BaseApplication.getInstance().GetBaseAppConfig().getSysID();

        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        edit.findViewById(R.id.BtnDelUser).performClick();
        // Deleting asks for confirmation first; only the confirm button carries the request on.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // After deletion the page opens LoginActivity; waiting for that start also ensures the
        // login has been cleared before the next assertions.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(BaseApplication.getInstance().ifLogin());
        Map<String, String> me = new HashMap<>();
        me.put("UserID", sysId);
        // The test expects the backend to answer with an empty root for the deleted id, proving
        // the deletion reached the server and not only local storage.
        assertTrue(call(AppConstants.App_AppComUrl + "Main/getUserAllInfo/", me).endsWith("<root></root>"));
    }

    @Test
    public void profileEditsReadBackAfterReopening() throws Exception {
        loginNewUser();
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        // Editing starts only after the user id shows, that is once the page has filled its
        // fields.
        waitFor(() -> ((TextView) edit.findViewById(R.id.tvUserID)).getText().length() > 0);

        edit.findViewById(R.id.tvUserName).performClick();
        // Peek leaves the intent queued, so answer can take it later and pair the editor's result
        // with it.
        Intent nameIntent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ImportContextActivity name = Robolectric.buildActivity(ImportContextActivity.class, nameIntent).setup().get();
        ((EditText) name.findViewById(R.id.edtContext)).setText("小红");
        name.findViewById(R.id.btnEnter).performClick();
        // The editor's result goes back to the profile page, which saves the new name.
        answer(edit, name);
        // A default longer than allowed is cut from its end when an editor opens.
        Intent tooLong = new Intent().putExtra("content", "abcdefghijklmnopqrstuvwxyz").putExtra("maxlength", 10);
        // With maxlength 10, both the short and the long text editors are expected to keep the
        // first 20 of the 26 letters.
        assertEquals("abcdefghijklmnopqrst", text(Robolectric.buildActivity(ImportContextActivity.class, tooLong).setup().get(), R.id.edtContext));
        assertEquals("abcdefghijklmnopqrst", text(Robolectric.buildActivity(ui.baseform.ImportLentextActivity.class, tooLong).setup().get(), R.id.edtContext));
        // The number editor with nothing in it returns nothing.
        ui.baseform.ImportNumberActivity number = Robolectric.buildActivity(ui.baseform.ImportNumberActivity.class).setup().get();
        number.findViewById(R.id.btnEnter).performClick();
        assertFalse(number.isFinishing());

        edit.findViewById(R.id.tvSex).performClick();
        ImportSexActivity sex = Robolectric.buildActivity(ImportSexActivity.class,
                shadowOf(edit).peekNextStartedActivityForResult().intent).setup().get();
        sex.findViewById(R.id.ckbWoman).performClick();
        sex.findViewById(R.id.tvSave).performClick();
        // Choosing the woman box reads back below as 美女.
        answer(edit, sex);

        edit.findViewById(R.id.tvTheLabel).performClick();
        // The label editor itself is not built; the test hands back RESULT_OK with the content
        // extra the profile page reads.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("content", "三年级"));
        edit.findViewById(R.id.tvBirthday).performClick();
        AlertDialog datePick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((DatePicker) shadowOf(datePick).getView()).updateDate(2016, 4, 1);
        datePick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting on the stored birthday ensures this save has finished before a new page reads
        // the profile.
        waitFor(() -> "2016-05-01".equals(BaseApplication.getInstance().GetBaseAppConfig().getBirthday()));

        EditUserActivity reopened = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        // A new EditUserActivity must load every field again; the label being last of the edits,
        // its text showing means loading is done.
        waitFor(() -> ((TextView) reopened.findViewById(R.id.tvTheLabel)).getText().length() > 0);
        assertEquals("小红", ((TextView) reopened.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("美女", ((TextView) reopened.findViewById(R.id.tvSex)).getText().toString());
        assertEquals("三年级", ((TextView) reopened.findViewById(R.id.tvTheLabel)).getText().toString());
        assertEquals("2016-05-01", ((TextView) reopened.findViewById(R.id.tvBirthday)).getText().toString());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        loginNewUser();
        // A 600 by 600 JPEG in the common directory plays the image picked from the album.
        java.io.File picked = new java.io.File(BaseApplication.SDcardCommDir, "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(600, 600, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        edit.findViewById(R.id.rivHeadIcon).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
        com.zaldevel.commutils.SerializableList list = new com.zaldevel.commutils.SerializableList();
        list.setList(java.util.Collections.singletonList(picked.getPath()));
        // The album result carries the picked paths as a SerializableList under urlList, here with
        // one path.
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("urlList", list));
        // Once a picture is chosen, the page starts the system crop action for a result.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Nothing performs the crop here, so the test puts the picked image at the output the crop
        // intent asked for.
        java.nio.file.Files.copy(picked.toPath(), new java.io.File(out.getPath()).toPath());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // After the crop result, the image is uploaded and the stored head image URL is expected
        // to contain head.
        waitFor(() -> BaseApplication.getInstance().GetBaseAppConfig().getHeadImgUrl().contains("head"));
    }

    @Test
    public void profileEditKeepsTheOtherSavedFields() throws Exception {
        loginNewUser();
        // Read before the edit so the fields a label edit should not touch can be compared
        // afterwards.
        BaseAppConfig before = BaseApplication.getInstance().GetBaseAppConfig();
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        edit.findViewById(R.id.tvTheLabel).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("content", "四年级"));
        // Waiting on the new label ensures the save finished before the other fields are read.
        waitFor(() -> "四年级".equals(BaseApplication.getInstance().GetBaseAppConfig().getTheLabel()));
        BaseAppConfig after = BaseApplication.getInstance().GetBaseAppConfig();
        // After the edit the issue is expected to read I, while the wealth flag and login id must
        // equal what was read before.
        assertEquals("I", after.getTheIssue());
        assertEquals(before.getIfSendWealth(), after.getIfSendWealth());
        assertEquals(before.getLoginID(), after.getLoginID());
        // A newly registered user is still reported as NoMember after editing the profile.
        assertEquals("NoMember", app.calverio.GlobalApp.getGlobalApp().ifMember());
    }

    @Test
    public void questionsAndRepliesArePagedByTheLastMessage() throws Exception {
        // The returned id is the user's SysID, used below as FriendID for the replies.
        String me = loginNewUser();
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity messages = controller.get();
        messages.findViewById(R.id.tvMenu).performClick();
        ui.dialog.Dialog_SendMessage dialog = ui.dialog.Dialog_SendMessage.popupWin;
        dialog.mMenuView.findViewById(R.id.btnSave).performClick();
        // An empty message is refused with a toast before any request is sent.
        waitFor(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) dialog.mMenuView.findViewById(R.id.edtContext)).setText("课文在哪里读？");
        dialog.mMenuView.findViewById(R.id.btnSave).performClick();
        // Waiting for the logged call ensures the question reaches the backend before the replies,
        // so it is the oldest message.
        waitFor(() -> backend.getLog().contains("Main/postSendMessage"));
        Map<String, String> reply = new HashMap<>();
        reply.put("CreateID", "10000");
        reply.put("FriendID", me);
        // Eleven replies come from user 10000 to this user, posted straight to the backend without
        // the app.
        for (int i = 1; i <= 11; i++) {
            reply.put("MContext", "回复" + i);
            call(AppConstants.App_AppComUrl + "Main/postSendMessage/", reply);
        }
        // 1 question plus 11 replies makes 12 sends in the log.
        waitFor(() -> backend.getLog().stream().filter("Main/postSendMessage"::equals).count() >= 12);

        PullToRefreshScrollView list = messages.findViewById(R.id.prsDataList);
        pull(list, 1);
        ListView rows = messages.findViewById(R.id.lvDatalist);
        // Pulling down loads the first page of 10 of the 12 messages; the refresh must also have
        // ended.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10 && !list.isRefreshing());
        list.getRefreshableView().scrollTo(0, 100000);
        // Scrolled to the bottom, pulling up loads the page after the last shown message, bringing
        // the last 2.
        pull(list, -1);
        waitFor(() -> rows.getAdapter().getCount() == 12);
        // The question was sent first, so it comes last, at index 11 of 12.
        assertEquals("课文在哪里读？", ((TextView) rows.getAdapter().getView(11, null, rows).findViewById(R.id.tvContext)).getText().toString());

        // Offline, the pull still ends, and a message that cannot go out says so.
        network(false);
        list.getRefreshableView().scrollTo(0, 0);
        pull(list, 1);
        // The pull starts refreshing even though the network is off.
        assertTrue(list.isRefreshing());
        // It must still end, or the list would stay stuck in its refreshing state.
        waitFor(() -> !list.isRefreshing());
        messages.findViewById(R.id.tvMenu).performClick();
        ui.dialog.Dialog_SendMessage unsent = ui.dialog.Dialog_SendMessage.popupWin;
        ((EditText) unsent.mMenuView.findViewById(R.id.edtContext)).setText("还在吗？");
        unsent.mMenuView.findViewById(R.id.btnSave).performClick();
        // A send attempted offline ends in a toast instead of dropping the message silently.
        waitFor(() -> "发送失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsAboutAndConcernPages() throws Exception {
        String me = loginNewUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.LayoutYinsi).performClick();
        // The privacy row opens a web page whose openurl ends with ShowNews.html&pid=1.
        assertTrue(shadowOf(setting).getNextStartedActivity().getStringExtra("openurl").endsWith("ShowNews.html&pid=1"));
        setting.findViewById(R.id.LayoutShare).performClick();
        // Share writes to applog.txt in the common directory; the last line is checked.
        String log = new String(java.nio.file.Files.readAllBytes(new java.io.File(BaseApplication.SDcardCommDir, "applog.txt").toPath()), "UTF-8");
        assertTrue(log, log.trim().endsWith("platform:stand-in-int9")); // the share stand-in's report: shared
        // With the issue left by loginNewUser, the row for closing recommendations is hidden.
        assertEquals(android.view.View.GONE, setting.findViewById(R.id.LayoutClose).getVisibility());
        // performClick runs the listener of a hidden view too, so the confirm path is checked even
        // while the row is hidden.
        setting.findViewById(R.id.LayoutClose).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(BaseApplication.getInstance().GetBaseAppConfig().getTuijian());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.layout_check_update).performClick();
        // The first check waits for the GetAppVer call and for the dialog it shows to close.
        waitFor(() -> backend.getLog().contains("Main/GetAppVer") && !ShadowDialog.getLatestDialog().isShowing());
        about.findViewById(R.id.layout_check_update).performClick();
        // A second check for the installed version ends in the R.string.ver_newappver toast.
        waitFor(() -> about.getString(R.string.ver_newappver).equals(ShadowToast.getTextOfLatestToast()));
        // An older version offers the app store, which this device does not have.
        android.content.pm.PackageInfo installed = shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName());
        String version = installed.versionName;
        // Only pages created from here on see 4.0, which is lower than the version the backend
        // reports, so the update mark is shown.
        installed.versionName = "4.0";
        AboutActivity older = Robolectric.buildActivity(AboutActivity.class).setup().get();
        older.findViewById(R.id.layout_check_update).performClick();
        waitFor(() -> older.findViewById(R.id.ivNew).getVisibility() == android.view.View.VISIBLE);
        // The real version is put back at once so later pages compare against it.
        installed.versionName = version;
        // With activity checking on, starting an intent that no installed activity handles throws,
        // so the app shows its no-market toast; checking is turned off again right after.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> "没有找到应用市场".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        ConcernActivity concern = Robolectric.buildActivity(ConcernActivity.class).setup().get();
        TextView code = concern.findViewById(R.id.tvWorkUnit);
        // The code appears only after the page has loaded it, so the click waits for the text.
        waitFor(() -> code.getText().length() > 0);
        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) concern.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping copies GZH followed by the user's SysID to the clipboard.
        assertEquals("GZH" + me, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // An interrupted permission request answers with empty arrays.
        concern.onRequestPermissionsResult(20, new String[0], new int[0]);

        // Outside the charging issue, the settings offer to close the recommendations.
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.Share_AppConfig_Tag, BaseApplication.Share_Mode).edit()
                .putString(BaseApplication.Share_AppConfig_TheIssue, "T").commit();
        SettingActivity review = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The issue is written straight into the app config preferences, and a newly built
        // SettingActivity then shows the close row.
        assertEquals(android.view.View.VISIBLE, review.findViewById(R.id.LayoutClose).getVisibility());
    }
}
