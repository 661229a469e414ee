/*
 * Robolectric tests of the home tab and the reading screens, run against the backend and helpers
 * of AppTestCase. The first two tests click through the home list, banner, news and daily-listen
 * entries and the list pages, and check each started Intent's target class and extras. The helpers
 * started and row read the next started activity and build a clickable list row. openItem, member
 * and state drive and inspect PlayLangduActivity. The last tests cover reused list rows that get
 * their cover late, failed loads, and the charging order of trial plays, then points, then free
 * play for members.
 */
package com.zaldevel.yuwen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.calverio.AppConstants;
import data.entity.XmlCourse;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlUtils;
import ui.baseform.WeburlActivity;
import ui.guoxue.GuoxueListActivity;
import ui.langdu.DaystudyListActivity;
import ui.langdu.KebenListActivity;
import ui.langdu.LangduListActivity;
import ui.langdu.PlayDaystudyActivity;
import ui.langdu.PlayLangduActivity;
import ui.langdu.TingxieListActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /**
     * Pops the next Intent that the activity started and returns its target class name. Each call
     * takes one Intent off the queue, so it must follow exactly one click.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static View row(ListView list, int position) {
        // Builds the row fresh from the adapter, with no view to reuse, and returns its
        // layoutContext child, the part the tests click.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.layoutContext);
    }

    @Test
    public void homeShowsTheAssetsThenTheBackendsSectionsAndOpensEach() throws Exception {
        // Starting logged out makes the fourth home row lead to LoginActivity further down.
        BaseApplication.getInstance().ClearLoginInfo();
        org.robolectric.android.controller.ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = launch.get();
        View home = main.findViewById(R.id.TabHome);
        ListView list = home.findViewById(R.id.lvDatalist);
        // Only create() has run so far, and the list already holds 3 rows. After start through
        // visible it grows to 5, so the extra rows arrive only once the activity is running.
        assertEquals(3, list.getAdapter().getCount());
        launch.start().postCreate(null).resume().visible();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertTrue(((TextView) home.findViewById(R.id.tvShowTitle)).getText().toString().contains("新学期朗读打卡活动开始啦"));
        assertEquals("每日一听：小小的船", ((TextView) home.findViewById(R.id.tvTwTitle)).getText().toString());

        // The banner opens ShowAdActivity with a URL for pid 1, and the menu title opens the news
        // page with pid 11.
        home.findViewById(R.id.layoutAd).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAdActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("openurl").endsWith("ShowAd.html&pid=1"));
        home.findViewById(R.id.tvMenu).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertTrue(news.getStringExtra("openurl").endsWith("ShowNews.html&pid=11"));
        // The page hands phone links and https downloads to other apps.
        WeburlActivity page = Robolectric.buildActivity(WeburlActivity.class, news).setup().get();
        WebView web = page.findViewById(R.id.wvContext);
        // The page's own WebViewClient is called directly, so nothing is loaded. The test only
        // checks that the tel: URI is passed on as the data of a started Intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals("tel:10086", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(web).getDownloadListener().onDownloadStart("https://localhost/a.zip", "", "", "", 1);
        assertEquals("https://localhost/a.zip", shadowOf(page).getNextStartedActivity().getDataString());
        // The daily-listen banner opens the player for item "1", and its list link opens the list
        // page.
        home.findViewById(R.id.layoutTw).performClick();
        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayDaystudyActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("1", day.getStringExtra("pId"));
        home.findViewById(R.id.layoutTwList).performClick();
        assertEquals(DaystudyListActivity.class.getName(), started(main));

        // The first three rows open without a login. The fourth needs a logged-in user.
        row(list, 0).performClick();
        assertEquals(KebenListActivity.class.getName(), started(main));
        row(list, 1).performClick();
        assertEquals(TingxieListActivity.class.getName(), started(main));
        row(list, 2).performClick();
        assertEquals(GuoxueListActivity.class.getName(), started(main));
        row(list, 3).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        // After a login the same fourth row opens the category page and passes its id "2" and
        // title as extras.
        loginNewUser();
        row(list, 3).performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(LangduListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("langduId"));
        assertEquals("儿童诗歌", category.getStringExtra("title"));
    }

    @Test
    public void listPagesOpenTheirItems() throws Exception {
        // Each list page is built with setup(), and the Intent that its first item starts is
        // checked by its pId.
        assertEquals("101", firstItem(Robolectric.buildActivity(KebenListActivity.class).setup().get()).getStringExtra("pId"));
        assertEquals("201", firstItem(Robolectric.buildActivity(TingxieListActivity.class).setup().get()).getStringExtra("pId"));
        // LangduListActivity reads langduId and title from its Intent and shows the title in
        // tvTitle.
        Intent poems = new Intent().putExtra("langduId", "2").putExtra("title", "儿童诗歌");
        LangduListActivity category = Robolectric.buildActivity(LangduListActivity.class, poems).setup().get();
        assertEquals("儿童诗歌", ((TextView) category.findViewById(R.id.tvTitle)).getText().toString());
        Intent item = firstItem(category);
        assertEquals(PlayLangduActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("301", item.getStringExtra("pId"));
        Intent day = firstItem(Robolectric.buildActivity(DaystudyListActivity.class).setup().get());
        assertEquals(PlayDaystudyActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("1", day.getStringExtra("pId"));
    }

    private static PlayLangduActivity openItem(String pId) {
        // Deletes any copy of the audio left by an earlier open. It then registers 125000 ms of
        // fake media for that path, so that Robolectric's MediaPlayer can prepare the file there.
        new File(BaseApplication.SDcardCommDir + "/Muisc/audio_langdu_" + pId + ".mp3").delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BaseApplication.SDcardCommDir + "/Muisc/audio_langdu_" + pId + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        PlayLangduActivity play = Robolectric.buildActivity(PlayLangduActivity.class,
                new Intent().putExtra("pId", pId).putExtra("pType", "2")).setup().get();
        // The backend's title appearing shows that the item has finished loading.
        waitFor(() -> "春晓".equals(((TextView) play.findViewById(R.id.tvTitle)).getText().toString()));
        return play;
    }

    /** The membership answer the app reads at launch (Main/getUserMember). */
    private static XmlGetRegAppLogin member(String me) throws Exception {
        // Sends the user id to the membership action through the base class's call and parses the
        // XML answer into the model with XmlUtils.streamText2Model.
        Map<String, String> user = new HashMap<>();
        user.put("UserID", me);
        XmlGetRegAppLogin member = new XmlGetRegAppLogin();
        XmlUtils.streamText2Model(new java.io.ByteArrayInputStream(call(AppConstants.App_AppComUrl + "Main/getUserMember/", user)
                .getBytes(StandardCharsets.UTF_8)), member);
        return member;
    }

    private static String state(PlayLangduActivity play) {
        // isPlaying is a String field. These tests see it take the values Playing, Pause and
        // noPlay.
        return ReflectionHelpers.getField(play, "isPlaying");
    }

    /** A row reused before its cover came keeps the cover of the item that it shows now. */
    private static void reusedRowKeepsItsOwnCover(String cachePrefix, java.util.function.Function<List<XmlCourse>, BaseAdapter> adapterFor) throws Exception {
        List<XmlCourse> items = new ArrayList<>();
        // Two items. The first has no cover on disk and must fetch it. The second gets a cached
        // cover file before the adapter sees it.
        for (String name : new String[]{"late.png", "cached.png"}) {
            XmlCourse item = new XmlCourse();
            // A nanoTime SysID makes sure no cover file from an earlier run matches these items.
            item.SysID = String.valueOf(System.nanoTime());
            item.ImgName = name;
            items.add(item);
        }
        String dir = com.zaldevel.commutils.BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead");
        // Cover files are named dir + prefix + SysID + ".jpg_", the same pattern the wait below
        // checks for the first item.
        java.nio.file.Files.write(new File(dir + cachePrefix + items.get(1).SysID + ".jpg_").toPath(), new byte[]{1});
        BaseAdapter adapter = adapterFor.apply(items);
        // The row made for item 0 is handed back as the convert view for item 1, so it now shows
        // the cached cover of item 1.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        android.widget.ImageView cover = row.findViewById(R.id.ivFengmian);
        android.graphics.drawable.Drawable shown = cover.getDrawable();
        waitFor(() -> new File(dir + cachePrefix + items.get(0).SysID + ".jpg_").exists());
        // Once the first item's cover has been saved, the reused row must still hold the same
        // drawable, so the late cover went nowhere near it.
        assertSame(shown, cover.getDrawable());
    }

    @Test
    public void lateCoversBrokenAudioDownloadsAndFailedLoadsLeaveThePagesRight() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each adapter names its cover files with its own prefix.
        reusedRowKeepsItsOwnCover("fengmian_langdu_", items -> new data.adapter.LangduListAdapter(host, items));
        reusedRowKeepsItsOwnCover("fengmian_", items -> new data.adapter.CourseListAdapter(host, items));

        loginNewUser();
        // Rank "2" is the member rank that the last test uses for free play.
        BaseApplication.getInstance().SaveUserRank("2");
        PlayLangduActivity play = openItem("102");
        brokenDownloadIsDropped(play, "audio_langdu_102.mp3");

        // An item the backend does not know: reading aloud is asked for before anything is loaded.
        PlayLangduActivity unknown = Robolectric.buildActivity(PlayLangduActivity.class,
                new Intent().putExtra("pId", "999").putExtra("pType", "2")).setup().get();
        // A loaded URL shows that the page finished loading before the tap.
        waitFor(() -> shadowOf((android.webkit.WebView) unknown.findViewById(R.id.wvContext)).getLastLoadedUrl() != null);
        unknown.findViewById(R.id.tvLangduShow).performClick();
        waitFor(() -> "您还不是会员，不能进行朗读操作".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playingAnItemSpendsATrialPlayThenPoints() throws Exception {
        String me = loginNewUser();
        PlayLangduActivity play = openItem("102");
        Button button = play.findViewById(R.id.btnStudyPlay);
        button.performClick();
        waitFor(() -> "Playing".equals(state(play)));
        // The fake media lasts 125000 ms, which is 2 minutes 5 seconds, shown as "2:5" with no
        // zero padding.
        assertEquals("2:5", ((TextView) play.findViewById(R.id.tvRightTime)).getText().toString());
        // After the first play the backend reports IfSendWealth as "2".
        assertEquals("2", member(me).IfSendWealth);
        SeekBar seek = play.findViewById(R.id.sbShowTime);
        waitFor(() -> seek.getMax() == 125000);
        // setProgress alone does not move the player. The seek happens in onStopTrackingTouch, so
        // that listener is called by hand.
        seek.setProgress(60000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor(() -> ReflectionHelpers.<android.media.MediaPlayer>getField(play, "mediaPlayer").getCurrentPosition() >= 60000);
        // Each tap goes through the charge gate again, a trial user's pause too.
        button.performClick();
        waitFor(() -> "Pause".equals(state(play)));
        button.performClick();
        waitFor(() -> "Playing".equals(state(play)));

        // Trial plays used up: each play costs 50 points after a confirmation, until they run out.
        Map<String, String> user = new HashMap<>();
        user.put("UserID", me);
        // The fresh membership answer is saved, so the app sees that the trial plays are used up.
        BaseApplication.getInstance().SaveUserMember(member(me));
        // Two paid plays at 50 points each bring MyIntegral to 0, so the third confirmation is
        // refused with the out-of-points toast and the state stays noPlay.
        for (int paid = 1; paid <= 3; paid++) {
            PlayLangduActivity again = openItem("102");
            again.findViewById(R.id.btnStudyPlay).performClick();
            // Confirms the latest SweetAlert dialog, the charge prompt shown after the tap.
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            if (paid < 3) {
                waitFor(() -> "Playing".equals(state(again)));
            } else {
                waitFor(() -> "您的积分不够，去参加活动赚取积分；注册会员不受限制。".equals(ShadowToast.getTextOfLatestToast()));
                assertEquals("noPlay", state(again));
            }
        }
        assertTrue(call(AppConstants.App_AppComUrl + "Main/getUserAllInfo/", user).contains("<MyIntegral>0</MyIntegral>"));

        // A member plays without spending anything.
        BaseApplication.getInstance().SaveUserRank("2");
        // Only the backend calls made after this point are checked for an Expend action.
        int spent = backend.getLog().size();
        PlayLangduActivity member = openItem("102");
        member.findViewById(R.id.btnStudyPlay).performClick();
        waitFor(() -> "Playing".equals(state(member)));
        assertFalse(backend.getLog().subList(spent, backend.getLog().size()).stream().anyMatch(call -> call.startsWith("Main/Expend")));
    }
}
