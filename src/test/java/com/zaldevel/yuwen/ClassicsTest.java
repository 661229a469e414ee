/*
 * Exercises the classics pages (book list, book page, chapter reader and recitation) under
 * Robolectric against the shared backend, checking views, private fields read by reflection, and
 * what the backend reports back. Most tests log in a fresh user first, so per-user records such as
 * the collect flag and last-read chapter start empty. The backend's data lives as long as the
 * class, so addLongBook only adds its book when it is missing. Replies come from other threads, so
 * every check that depends on one goes through waitFor. The asr.microphone property supplies the
 * recitation test's heard speech and is cleared after each test.
 */
package com.zaldevel.yuwen;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calverio.AppConstants;
import data.entity.XmlLangduList;
import data.entity.XmlLangduPinyin;
import ui.guoxue.GuoxueListActivity;
import ui.guoxue.StudyMainActivity;
import ui.guoxue.StudyPopActivity;
import ui.guoxue.StudyReciteActivity;
import ui.guoxue.StudyShowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ClassicsTest extends AppTestCase {

    /**
     * Clears the heard text after every test, so a later recitation does not pick up text set by
     * an earlier one.
     */
    @After
    public void microphoneOff() {
        System.clearProperty("asr.microphone");
    }

    /**
     * Looks the id up under any view, which covers fragment views and a window's decor view, not
     * only an Activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Posts one SGuoxue action for book 3 as the given user and returns the raw reply. Checked
     * exceptions are rethrown unchecked, so it can be called inside a waitFor lambda, because
     * BooleanSupplier cannot throw them.
     */
    private static String book(String me, String action) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("UserID", me);
            params.put("GuoxueId", "3");
            return call(AppConstants.App_AppOprUrl + "SGuoxue/" + action + "/", params);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A free book of twelve chapters, more than one page, added to the backend's content. */
    private static void addLongBook() {
        // Returns early when a book with SysID 3 is already present, so a second test does not add
        // it twice.
        JsonArray books = backend.getData().getAsJsonArray("guoxue");
        for (int i = 0; i < books.size(); i++) if (books.get(i).getAsJsonObject().get("SysID").getAsString().equals("3")) return;
        JsonObject book = new JsonObject();
        book.addProperty("SysID", "3");
        book.addProperty("Title", "千字文");
        book.addProperty("DetailTitle", "千字文简介");
        book.addProperty("Remark", "千字文，四字一句。");
        book.addProperty("Charge", "1");
        JsonArray items = new JsonArray();
        // Chapter ids run from 301 (n = 1) to 312 (n = 12). The last one is the 312 that the
        // last-read checks look for.
        for (int n = 1; n <= 12; n++) {
            JsonObject item = new JsonObject();
            item.addProperty("SysID", String.valueOf(300 + n));
            item.addProperty("Title", "第" + n + "章");
            item.addProperty("TContext", "天地玄黄。");
            item.addProperty("PContext", "0#tian1,di4,xuan2,huang2, ");
            items.add(item);
        }
        book.add("items", items);
        books.add(book);
    }

    @Test
    public void bookPageCollectsSwitchesTabsPagesAndOpensTheLastRead() throws Exception {
        // The returned SysID is the UserID that book() sends, so those backend queries see this
        // user's state.
        String me = loginNewUser();
        addLongBook();
        // The list page's first link leads to book 1, not to the added book. The book page is
        // therefore built directly with pId 3 below.
        Intent book = firstItem(Robolectric.buildActivity(GuoxueListActivity.class).setup().get());
        assertEquals(StudyMainActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("pId"));

        StudyMainActivity main = Robolectric.buildActivity(StudyMainActivity.class, new Intent().putExtra("pId", "3")).setup().get();
        waitFor(() -> "千字文".equals(text(main.getWindow().getDecorView(), R.id.tvTitle)));
        // The first click turns collecting on, which shows both in the page's field and in the
        // backend reply. The second click turns it off, and only the backend is checked, for 0.
        main.findViewById(R.id.ivCollect).performClick();
        waitFor(() -> "3".equals(ReflectionHelpers.<data.entity.XmlGuoxue>getField(main, "guoxueData").IsCollect));
        assertTrue(book(me, "getGuoxueInfo").contains("<IsCollect>3</IsCollect>"));
        main.findViewById(R.id.ivCollect).performClick();
        waitFor(() -> book(me, "getGuoxueInfo").contains("<IsCollect>0</IsCollect>"));

        // The memo tab shows vlmemo and hides vlList. Its fragment shows the book's Remark text.
        main.findViewById(R.id.tab_memo).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.vlmemo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.vlList).getVisibility());
        for (android.support.v4.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ui.guoxue.FragmentStudyMemo) assertEquals("千字文，四字一句。", text(tab.getView(), R.id.tvmemo));
        }
        main.findViewById(R.id.tab_list).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.vlList).getVisibility());

        ListView list = main.findViewById(R.id.lvDatalist);
        // Only ten of the twelve chapters arrive in the first page. The read bar stays hidden
        // because this new user has read nothing yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals(View.GONE, main.findViewById(R.id.layout_Read).getVisibility());
        PullToRefreshScrollView pager = main.findViewById(R.id.prsDataList);
        // Scrolling to the bottom and dragging up (-1) loads the next page, so the count goes from
        // 10 to 12.
        pager.getRefreshableView().scrollTo(0, 100000);
        pull(pager, -1);
        waitFor(() -> list.getAdapter().getCount() == 12);

        // Position 11 is the twelfth row, chapter 312.
        list.getAdapter().getView(11, null, list).findViewById(R.id.layoutContext).performClick();
        Intent chapter = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyShowActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("312", chapter.getStringExtra("pLangduId"));
        // Opening the chapter page is what records it at the backend as the last read, in the form
        // id#title.
        Robolectric.buildActivity(StudyShowActivity.class, chapter).setup();
        waitFor(() -> book(me, "getLastRead").contains("<Return>312#第12章</Return>"));
        // A drag down (1) from the top reloads the list, and the read bar then appears with the
        // last chapter's title. Clicking it opens that chapter again.
        pager.getRefreshableView().scrollTo(0, 0);
        pull(pager, 1);
        waitFor(() -> main.findViewById(R.id.layout_Read).getVisibility() == View.VISIBLE);
        assertEquals("第12章", text(main.getWindow().getDecorView(), R.id.tvReadTitle));
        main.findViewById(R.id.layout_Read).performClick();
        assertEquals("312", shadowOf(main).getNextStartedActivity().getStringExtra("pLangduId"));
    }

    @Test
    public void bookTabsWaitForTheInfoAndComeBackWhenThePageIsRecreated() {
        // With the network off, the book info never arrives. waitFor(() -> true) idles the looper
        // once, and then the memo tab is pressed before any info exists.
        network(false);
        StudyMainActivity offline = Robolectric.buildActivity(StudyMainActivity.class, new Intent().putExtra("pId", "1")).setup().get();
        waitFor(() -> true);
        offline.findViewById(R.id.tab_memo).performClick();
        network(true);

        org.robolectric.android.controller.ActivityController<StudyMainActivity> book =
                Robolectric.buildActivity(StudyMainActivity.class, new Intent().putExtra("pId", "1")).setup();
        // Two fragments, one per tab, must exist before recreating the page. After recreate the
        // title and the memo text have to come back on the new instance.
        waitFor(() -> book.get().getSupportFragmentManager().getFragments().size() == 2);
        book.recreate();
        waitFor(() -> "三字经".equals(text(book.get().getWindow().getDecorView(), R.id.tvTitle)));
        for (android.support.v4.app.Fragment tab : book.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof ui.guoxue.FragmentStudyMemo) assertEquals("《三字经》是中国传统的启蒙教材，三字一句，朗朗上口。", text(tab.getView(), R.id.tvmemo));
        }
    }

    /**
     * Builds a reader page for one chapter. Its menu is three rows, 11, 12 and 13, passed as a
     * Serializable list, so 11 is first and 13 is last.
     */
    private static StudyShowActivity openChapter(String book, String chapter) {
        List<XmlLangduList> menu = new ArrayList<>();
        for (String id : new String[]{"11", "12", "13"}) {
            XmlLangduList row = new XmlLangduList();
            row.SysID = id;
            row.Title = id;
            row.ShowFlag = "none";
            menu.add(row);
        }
        Intent intent = new Intent().putExtra("pGuoxueId", book).putExtra("pGuoxueTitle", "三字经")
                .putExtra("pLangduId", chapter).putExtra("datalist", (java.io.Serializable) menu);
        return Robolectric.buildActivity(StudyShowActivity.class, intent).setup().get();
    }

    /**
     * The page's parsed rows, read from its private datalist.
     */
    private static List<XmlLangduPinyin> rows(Object page) {
        return ReflectionHelpers.getField(page, "datalist");
    }

    @Test
    public void readingPagePlaysWithTheRowHighlightPagesAndSendsNonMembersToBuy() throws Exception {
        loginNewUser();
        // Deleting the cached file makes the play press download it. The shadow player is told the
        // path holds 5000 ms of audio so that it can play.
        String audio = BaseApplication.SDcardCommDir + "/Muisc/audio_guoxue_11.mp3";
        new File(audio).delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(5000, 0));
        StudyShowActivity show = openChapter("1", "11");
        waitFor(() -> "人之初".equals(text(show.getWindow().getDecorView(), R.id.tvLangduTitle)));
        // Chapter 11 splits into two rows. The 3000 ms seek below lies after row 1's ShowTime of
        // 2.5 when read as seconds, and it moves the highlight to that row.
        assertEquals(2, rows(show).size());
        assertEquals("性相近，习相远。", rows(show).get(1).Text);
        assertEquals("2.5", rows(show).get(1).ShowTime);

        // A download that breaks off leaves no file behind.
        data.entity.XmlLangduDetail chapter = ReflectionHelpers.getField(show, "guoxueData");
        // The broken download is set up here by hand because this page keeps its audio address in
        // guoxueData.MP3, not in pAudioURL.
        String served = chapter.MP3;
        java.util.concurrent.atomic.AtomicInteger hits = new java.util.concurrent.atomic.AtomicInteger();
        chapter.MP3 = brokenDownload(hits);
        show.findViewById(R.id.btnStudyPlay).performClick();
        waitFor(() -> hits.get() == 1 && "noPlay".equals(ReflectionHelpers.getField(show, "isPlaying")));
        assertFalse(new File(audio).exists());
        chapter.MP3 = served;
        show.findViewById(R.id.btnStudyPlay).performClick();
        waitFor(() -> "Playing".equals(ReflectionHelpers.getField(show, "isPlaying")) && "true".equals(rows(show).get(0).IsCheck));
        SeekBar seek = show.findViewById(R.id.sbShowTime);
        waitFor(() -> seek.getMax() == 5000);
        // setProgress does not call onStopTrackingTouch, so the listener's stop callback is run by
        // hand to make the page seek.
        seek.setProgress(3000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor(() -> "true".equals(rows(show).get(1).IsCheck));
        assertEquals("false", rows(show).get(0).IsCheck);

        // Chapter 11 is first in the menu, so Prev only shows a toast. The menu page is run for a
        // result, and picking position 2 (chapter 13) and returning that result loads chapter 13.
        show.findViewById(R.id.btnStudyPrev).performClick();
        waitFor(() -> "已经是第一条数据".equals(ShadowToast.getTextOfLatestToast()));
        show.findViewById(R.id.btnStudyMenu).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(show).getNextStartedActivityForResult();
        StudyPopActivity pop = Robolectric.buildActivity(StudyPopActivity.class, menu.intent).setup().get();
        ListView chapters = pop.findViewById(R.id.lvDatalist);
        chapters.getAdapter().getView(2, null, chapters).findViewById(R.id.layoutContext).performClick();
        shadowOf(show).receiveResult(menu.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        waitFor(() -> "昔孟母".equals(text(show.getWindow().getDecorView(), R.id.tvLangduTitle)));
        show.findViewById(R.id.btnStudyNext).performClick();
        waitFor(() -> "已经是最后一条数据".equals(ShadowToast.getTextOfLatestToast()));
        // A cached file that does not play is dropped.
        String bad = BaseApplication.SDcardCommDir + "/Muisc/audio_guoxue_13.mp3";
        // This file is already cached, so the press skips downloading. The shadow player throws on
        // it, the page must stay idle, and the file must be deleted.
        java.nio.file.Files.write(new File(bad).toPath(), new byte[10]);
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new java.io.IOException("not audio"));
        show.findViewById(R.id.btnStudyPlay).performClick();
        assertEquals("noPlay", ReflectionHelpers.getField(show, "isPlaying"));
        assertFalse(new File(bad).exists());

        // Chapter 21 of book 2 needs membership. The page may start several activities, so every
        // started intent is drained until the purchase page turns up.
        StudyShowActivity membersOnly = openChapter("2", "21");
        java.util.concurrent.atomic.AtomicReference<Intent> started = new java.util.concurrent.atomic.AtomicReference<>();
        waitFor(() -> {
            for (Intent next; (next = shadowOf(membersOnly).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(BuyMemberActivity.class.getName())) started.set(next);
            }
            return started.get() != null;
        });
        Intent buy = started.get();
        assertEquals("0", buy.getStringExtra("LibraryId"));
        assertEquals("2", buy.getStringExtra("paytype"));
        // A press that arrives when no chapter has loaded must not fail.
        membersOnly.findViewById(R.id.btnStudyPlay).performClick(); // back from the purchase page, no chapter loaded

        // The recitation page refuses the members-only chapter with a toast. Next is then pressed
        // with nothing loaded.
        StudyReciteActivity recite = Robolectric.buildActivity(StudyReciteActivity.class,
                new Intent().putExtra("guoxueId", "2").putExtra("langduId", "21").putExtra("studyType", "recite")).setup().get();
        waitFor(() -> "此内容需要会员身份才能打开".equals(ShadowToast.getTextOfLatestToast()));
        recite.findViewById(R.id.tvNext).performClick();
    }

    @Test
    public void recitationShowsWhatWasHeardAgainstTheText() throws Exception {
        loginNewUser();
        StudyReciteActivity recite = Robolectric.buildActivity(StudyReciteActivity.class,
                new Intent().putExtra("guoxueId", "1").putExtra("langduId", "11").putExtra("studyType", "recite")).setup().get();
        waitFor(() -> "人之初".equals(text(recite.getWindow().getDecorView(), R.id.tvTitle)));
        // Chapter 11 is the first of its book, so Prev only shows a toast.
        recite.findViewById(R.id.tvPrev).performClick();
        waitFor(() -> "已经是第一条数据".equals(ShadowToast.getTextOfLatestToast()));

        // The second 相 is not heard.
        System.setProperty("asr.microphone", "人之初性本善性相近习远");
        // The first press starts recording, which the title shows. The second press stops it, and
        // the heard text is then matched against each row.
        recite.findViewById(R.id.ivRecord).performClick();
        waitFor(() -> "正在背诵中...".equals(text(recite.getWindow().getDecorView(), R.id.tvTitle)));
        recite.findViewById(R.id.ivRecord).performClick();
        waitFor(() -> rows(recite).get(1).AudioText != null);
        // Row 0 was heard in full and comes back with the row's punctuation. In row 1 the missed
        // character is stored as $ and shown as ＿, with two colored spans over the row.
        assertEquals("人之初，性本善。", rows(recite).get(0).AudioText);
        assertEquals("性相近，习远$。", rows(recite).get(1).AudioText);
        ListView list = recite.findViewById(R.id.lvDatalist);
        TextView heard = list.getAdapter().getView(1, null, list).findViewById(R.id.tvAudioText);
        assertEquals("性相近，习远＿。", heard.getText().toString());
        Spanned marks = (Spanned) heard.getText();
        ForegroundColorSpan[] red = marks.getSpans(0, marks.length(), ForegroundColorSpan.class);
        assertEquals(2, red.length);
        assertEquals(View.VISIBLE, heard.getVisibility());

        // The recording's path is registered with the shadow player so that pressing Play can play
        // it back.
        String recording = ReflectionHelpers.getField(recite, "soundFile");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(3000, 0));
        recite.findViewById(R.id.tvPlay).performClick();
        assertTrue(ReflectionHelpers.<android.media.MediaPlayer>getField(recite, "music").isPlaying());
    }
}
