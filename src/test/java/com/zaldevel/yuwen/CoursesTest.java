/*
 * Tests the writing and reading courses: the main screen's course tabs, course list pages whose
 * WebView links route to a text or an audio player page by showType, the two player pages, and the
 * web tabs' link routing. Links are taken from the HTML the backend serves for a WebView's last
 * loaded address. They are then handed to its WebViewClient's shouldOverrideUrlLoading, and the
 * activity it started is read from the shadow. Player tests delete any cached mp3 and register a
 * duration for its path with ShadowMediaPlayer, so a play press downloads the file and then plays
 * it. Each player test ends with a cached file that cannot play.
 */
package com.zaldevel.yuwen;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.calverio.AppConstants;
import ui.mainfragment.FragmentHome;
import ui.zuowen.CourseListActivity;
import ui.zuowen.FragmentYuedu;
import ui.zuowen.FragmentZuowen;
import ui.zuowen.PlayContextActivity;
import ui.zuowen.PlayMp3Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CoursesTest extends AppTestCase {

    /**
     * Also requires that the list page sent the home page address as its Referer header.
     */
    private static List<String> links(CourseListActivity page) throws Exception {
        WebView web = page.findViewById(R.id.wvContext);
        assertEquals(AppConstants.App_HomePage, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        return pageLinks(web);
    }

    /** Follows a chapter link as a fresh list page would (the page opens one link a second). */
    private static Intent follow(Intent course, String link) {
        // Building a new page for each link keeps the two follows in one test apart from the
        // page's one-link-a-second limit.
        CourseListActivity page = Robolectric.buildActivity(CourseListActivity.class, course).setup().get();
        WebView web = page.findViewById(R.id.wvContext);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void bothTabsListTheCoursesAndTheirChaptersOpenByShowType() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView zuowen = main.findViewById(R.id.TabZuowen).findViewById(R.id.lvDatalist);
        ListView yuedu = main.findViewById(R.id.TabYuedu).findViewById(R.id.lvDatalist);
        // Both tabs load their lists from the backend: two writing courses and one reading course.
        waitFor(() -> zuowen.getAdapter() != null && yuedu.getAdapter() != null);
        assertEquals(2, zuowen.getAdapter().getCount());
        assertEquals(1, yuedu.getAdapter().getCount());
        assertEquals("作文课程", ((TextView) main.findViewById(R.id.TabZuowen).findViewById(R.id.tvTitle)).getText().toString());

        // Tapping the first course starts the list page with CourseID 1. That page shows the
        // course title and two chapter links.
        zuowen.getAdapter().getView(0, null, zuowen).findViewById(R.id.layoutContext).performClick();
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseListActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("1", course.getStringExtra("CourseID"));
        CourseListActivity page = Robolectric.buildActivity(CourseListActivity.class, course).setup().get();
        assertEquals("看图写话入门", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        List<String> chapters = links(page);
        assertEquals(2, chapters.size());

        // The first chapter has showType 1 and opens the text page. The second opens the audio
        // player with audioId 12.
        Intent text = follow(course, chapters.get(0));
        assertEquals(PlayContextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("11", text.getStringExtra("audioId"));
        assertEquals("1", text.getStringExtra("showType"));
        Intent audio = follow(course, chapters.get(1));
        assertEquals(PlayMp3Activity.class.getName(), audio.getComponent().getClassName());
        assertEquals("12", audio.getStringExtra("audioId"));
    }

    @Test
    public void aCourseLinkWithoutExtrasOpensByItsQuery() throws Exception {
        // The link carries no extras. Its course id and its URL-encoded name come only from the
        // query, and the manifest must route it to the list page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://app_courselist.com?courseid=2&coursename=%E5%86%99%E5%A5%BD%E4%B8%80%E4%BB%B6%E4%BA%8B"));
        assertEquals(CourseListActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        CourseListActivity page = Robolectric.buildActivity(CourseListActivity.class, link).setup().get();
        assertEquals("写好一件事", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // The id sits between two parameters in the loaded address, so it is matched with & on
        // both sides. This course's page lists no chapter links.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wvContext)).getLastLoadedUrl().contains("&courseid=2&"));
        assertTrue(links(page).isEmpty());
    }

    private static void mp3(String chapter, int duration) {
        // The path a player page caches chapter audio under. Deleting it makes the next play press
        // download it again.
        String path = BaseApplication.SDcardCommDir + "/Muisc/audio_kecheng_" + chapter + ".mp3";
        new File(path).delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static String state(Object player) {
        return ReflectionHelpers.getField(player, "isPlaying");
    }

    /** A player page whose chapter the backend does not know, over a cached file that does not play: the press drops the file. */
    private static void unplayableFileIsDropped(Class<? extends android.app.Activity> player) throws Exception {
        // Chapter 99 is unknown to the backend, so playing uses only this cached file. The shadow
        // player throws on that file, and the page must stay idle and delete it.
        String bad = BaseApplication.SDcardCommDir + "/Muisc/audio_kecheng_99.mp3";
        java.nio.file.Files.write(new File(bad).toPath(), new byte[10]);
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new java.io.IOException("not audio"));
        android.app.Activity page = Robolectric.buildActivity(player, new Intent().putExtra("audioId", "99").putExtra("showType", "3")).setup().get();
        page.findViewById(R.id.btnStudyPlay).performClick();
        assertEquals("noPlay", state(page));
        assertFalse(new File(bad).exists());
    }

    @Test
    public void chapterPagePlaysPausesSeeksAndFinishes() throws Exception {
        mp3("31", 3000);
        PlayContextActivity chapter = Robolectric.buildActivity(PlayContextActivity.class,
                new Intent().putExtra("audioId", "31").putExtra("showType", "3")).setup().get();
        waitFor(() -> "第一课 找中心句".equals(((TextView) chapter.findViewById(R.id.tvTitle)).getText().toString()));
        // The chapter's page address ends with its id, and showType 3 shows the play bar.
        assertTrue(shadowOf((WebView) chapter.findViewById(R.id.wvContext)).getLastLoadedUrl().endsWith("&pid=31"));
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.layoutPlay).getVisibility());
        brokenDownloadIsDropped(chapter, "audio_kecheng_31.mp3");
        chapter.findViewById(R.id.btnStudyPlay).performClick();
        waitFor(() -> "Playing".equals(state(chapter)));
        // Play, then Pause, then a third press before seeking. Seeking to 2900 of 3000 ms lets
        // playback reach its end, after which the page is idle again.
        chapter.findViewById(R.id.btnStudyPlay).performClick();
        assertEquals("Pause", state(chapter));
        chapter.findViewById(R.id.btnStudyPlay).performClick();
        SeekBar seek = chapter.findViewById(R.id.sbShowTime);
        seek.setProgress(2900);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor(() -> "noPlay".equals(state(chapter)));
        // A seek made while idle must not fail.
        seek.setProgress(1000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);

        // showType 1 hides the play bar, so the chapter is text only.
        PlayContextActivity textOnly = Robolectric.buildActivity(PlayContextActivity.class,
                new Intent().putExtra("audioId", "11").putExtra("showType", "1")).setup().get();
        assertEquals(View.GONE, textOnly.findViewById(R.id.layoutPlay).getVisibility());
        unplayableFileIsDropped(PlayContextActivity.class);
    }

    @Test
    public void audioChapterSpinsTheDiscWhilePlaying() throws Exception {
        mp3("12", 60000);
        PlayMp3Activity audio = Robolectric.buildActivity(PlayMp3Activity.class,
                new Intent().putExtra("audioId", "12").putExtra("showType", "2")).setup().get();
        waitFor(() -> "音频课：把一句话说完整。".equals(((TextView) audio.findViewById(R.id.tvRemark)).getText().toString()));
        // Frames stay put: the host would otherwise run the endless turn through in one go.
        ShadowChoreographer.setPaused(true);
        brokenDownloadIsDropped(audio, "audio_kecheng_12.mp3");
        audio.findViewById(R.id.btnStudyPlay).performClick();
        waitFor(() -> "Playing".equals(state(audio)));
        // The disc animator exists only once playing starts. Pausing playback pauses it rather
        // than ending it.
        waitFor(() -> ReflectionHelpers.getField(audio, "mAnimator") != null);
        android.animation.ObjectAnimator disc = ReflectionHelpers.getField(audio, "mAnimator");
        assertTrue(disc.isStarted());
        audio.findViewById(R.id.btnStudyPlay).performClick();
        assertEquals("Pause", state(audio));
        assertTrue(disc.isPaused());
        unplayableFileIsDropped(PlayMp3Activity.class);
    }

    /** The zhappurl links of the page a web tab loaded, each followed through its WebView. */
    private static List<Intent> followAll(android.app.Activity host, WebView web) throws Exception {
        // Follows every link in page order and records what each one started. An entry is null
        // where a link started nothing.
        List<Intent> opened = new ArrayList<>();
        for (String link : pageLinks(web)) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            opened.add(shadowOf(host).getNextStartedActivity());
        }
        return opened;
    }

    @Test
    public void webTabsLoadTheirPagesAndRouteTheirLinksWhenHosted() throws Exception {
        // Logged out, so links that need an account lead to the login page.
        BaseApplication.getInstance().ClearLoginInfo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentHome home = new FragmentHome();
        FragmentZuowen zuowen = new FragmentZuowen();
        FragmentYuedu yuedu = new FragmentYuedu();
        // The three web fragments are added without a container, and they must still build their
        // views.
        main.getFragmentManager().beginTransaction().add(home, "home").add(zuowen, "zuowen").add(yuedu, "yuedu").commitNow();
        assertTrue(home.onBackPressed());

        WebView homePage = home.getView().findViewById(R.id.wvContext);
        // The home page's links open the textbook list, the daily study page and the login page.
        assertTrue(shadowOf(homePage).getLastLoadedUrl().contains("SYuwen/AppHome.html"));
        List<String> opened = new ArrayList<>();
        for (Intent intent : followAll(main, homePage)) opened.add(intent.getComponent().getClassName());
        assertTrue(opened.contains(ui.langdu.KebenListActivity.class.getName()));
        assertTrue(opened.contains(ui.langdu.PlayDaystudyActivity.class.getName()));
        assertTrue(opened.contains(LoginActivity.class.getName()));

        WebView zuowenPage = zuowen.getView().findViewById(R.id.wvContext);
        assertEquals("作文课程", ((TextView) zuowen.getView().findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(shadowOf(zuowenPage).getLastLoadedUrl().endsWith("groupid=1"));
        // The writing tab's first link leads to login while logged out.
        assertEquals(LoginActivity.class.getName(), followAll(main, zuowenPage).get(0).getComponent().getClassName());

        WebView yueduPage = yuedu.getView().findViewById(R.id.wvContext);
        assertEquals("阅读课程", ((TextView) yuedu.getView().findViewById(R.id.tvTitle)).getText().toString());
        // Blanking the page and then logging in must make the reading tab load its groupid=2 page
        // again. The first link there resolves to the list page for course 3.
        yueduPage.loadUrl("about:blank");
        loginNewUser();
        waitFor(() -> shadowOf(yueduPage).getLastLoadedUrl().endsWith("groupid=2"));
        Intent course = followAll(main, yueduPage).get(0);
        assertEquals(CourseListActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(course, 0).activityInfo.name);
        assertEquals("3", course.getData().getQueryParameter("courseid"));

        // Each tab's fragment also goes into a container.
        main.getFragmentManager().beginTransaction().add(android.R.id.content, new FragmentHome())
                .add(android.R.id.content, new FragmentZuowen()).add(android.R.id.content, new FragmentYuedu())
                .add(android.R.id.content, new ui.mainfragment.FragmentHomeNew()).add(android.R.id.content, new ui.zuowen.FragmentZuowenNew())
                .add(android.R.id.content, new ui.zuowen.FragmentYueduNew()).commitNow();
    }
}
