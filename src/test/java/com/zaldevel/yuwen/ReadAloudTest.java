/*
 * Robolectric tests of reading aloud. They cover the day-study page and its button to
 * LangduShowActivity, the paragraph list and the LangduPopNewActivity practice flow, and speech
 * scoring in LangduPopActivity. Speech input is taken from the asr.microphone system property.
 * Tests set it before recording, and microphoneOff clears it after every test so one test's text
 * cannot carry into another. Practice screens are started for a result. Their result intent is fed
 * back to the list, or read directly, to check what the list keeps.
 */
package com.zaldevel.yuwen;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import data.entity.XmlLangduShow;
import ui.langdu.LangduPopActivity;
import ui.langdu.LangduPopNewActivity;
import ui.langdu.LangduShowActivity;
import ui.langdu.PlayDaystudyActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReadAloudTest extends AppTestCase {

    /**
     * JUnit runs this after each test, even a failing one.
     */
    @After
    public void microphoneOff() {
        System.clearProperty("asr.microphone");
    }

    @Test
    public void dayStudyCardOpensItsPageAndReadingAloud() {
        // pId 1 loads the day item. Its title comes prefixed with 每日一听：, and the web view loads
        // DaystudyDetail.html.
        PlayDaystudyActivity day = Robolectric.buildActivity(PlayDaystudyActivity.class, new Intent().putExtra("pId", "1")).setup().get();
        waitFor(() -> "每日一听：小小的船".equals(text(day, R.id.tvTitle)));
        assertTrue(shadowOf((android.webkit.WebView) day.findViewById(R.id.wvContext)).getLastLoadedUrl().contains("DaystudyDetail.html"));
        // The reading button passes the same pId, with pType 1, to LangduShowActivity.
        day.findViewById(R.id.btnLangduShow).performClick();
        Intent show = shadowOf(day).getNextStartedActivity();
        assertEquals(LangduShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("1", show.getStringExtra("pId"));
        assertEquals("1", show.getStringExtra("pType"));
        // An interrupted permission request answers with empty arrays.
        day.onRequestPermissionsResult(20, new String[0], new int[0]);
    }

    @Test
    public void aParagraphIsRecordedPlayedBackAndMarkedInTheList() {
        // pId 102 with pType 2 gives two paragraphs. The adapter is set only after the reply, so
        // the test polls for it.
        LangduShowActivity show = Robolectric.buildActivity(LangduShowActivity.class,
                new Intent().putExtra("pId", "102").putExtra("pType", "2")).setup().get();
        ListView list = show.findViewById(R.id.lvDatalist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Builds the second row's view directly from the adapter. Its label reads 第2段 for index 1.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("夜来风雨声，花落知多少。", ((TextView) second.findViewById(R.id.tvContext)).getText().toString());
        assertEquals("第2段", ((TextView) second.findViewById(R.id.tvCurrentNum)).getText().toString());
        // Clicking that row's tvTest starts the practice screen for a result.
        second.findViewById(R.id.tvTest).performClick();
        ShadowActivity.IntentForResult pop = shadowOf(show).getNextStartedActivityForResult();

        LangduPopNewActivity practice = Robolectric.buildActivity(LangduPopNewActivity.class, pop.intent).setup().get();
        assertEquals("第2段", text(practice, R.id.tvCurrentNum));
        // On the last paragraph, next is refused with a toast.
        practice.findViewById(R.id.tvNext).performClick();
        waitFor(() -> "已经是最后一段！".equals(ShadowToast.getTextOfLatestToast()));
        // Once recording has started, moving to another paragraph is refused until it stops. The
        // rvRecord and tvPlay clicks that follow come before closing.
        practice.findViewById(R.id.ivRecord).performClick();
        practice.findViewById(R.id.tvPrev).performClick();
        waitFor(() -> "先停止朗读练习，才能继续操作".equals(ShadowToast.getTextOfLatestToast()));
        practice.findViewById(R.id.rvRecord).performClick();
        practice.findViewById(R.id.tvPlay).performClick();
        practice.findViewById(R.id.btnClose).performClick();
        // Handing the practice result back must relabel only the practised row, to 在练一次, while row
        // 0 keeps 朗读练习.
        shadowOf(show).receiveResult(pop.intent, shadowOf(practice).getResultCode(), shadowOf(practice).getResultIntent());
        assertEquals("在练一次", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvTest)).getText().toString());
        assertEquals("朗读练习", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTest)).getText().toString());
    }

    /**
     * A paragraph that has not been tested: pIsTest "false" and pTestScore "0".
     */
    private static XmlLangduShow paragraph(String text) {
        XmlLangduShow p = new XmlLangduShow();
        p.pId = "1";
        p.pCount = "1";
        p.pContext = text;
        p.pIsTest = "false";
        p.pTestScore = "0";
        return p;
    }

    @Test
    public void recognitionMarksTheCharactersReadWrongAndScores() {
        LangduShowActivity show = Robolectric.buildActivity(LangduShowActivity.class,
                new Intent().putExtra("pId", "102").putExtra("pType", "2")).setup().get();
        List<XmlLangduShow> paragraphs = new ArrayList<>();
        paragraphs.add(paragraph("春眠不觉晓，处处闻啼鸟。"));
        XmlLangduShow scored = paragraph("夜来风雨声，花落知多少。");
        scored.pIsTest = "true";
        scored.pTestScore = "84";
        paragraphs.add(scored);
        // Starts LangduPopActivity for a result from position "0" with request code 10008,
        // carrying both paragraphs.
        LangduPopActivity.openLangduPop(show, "0", paragraphs, 10008);
        ShadowActivity.IntentForResult pop = shadowOf(show).getNextStartedActivityForResult();
        LangduPopActivity practice = Robolectric.buildActivity(LangduPopActivity.class, pop.intent).setup().get();

        // The microphone hears 觉 as 睡 and 啼 as 叫 (another pinyin each); 晓 as 小 is the same pinyin.
        System.setProperty("asr.microphone", "春眠不睡小处处闻叫鸟");
        // The first click starts recording and the second stops it; the score appears only after
        // the stop.
        practice.findViewById(R.id.ivRecord).performClick();
        waitFor(() -> true);
        practice.findViewById(R.id.ivRecord).performClick();
        waitFor(() -> text(practice, R.id.tvScore).length() > 0);
        // 2 of 12 characters wrong, punctuation counted: 100 - 200 / 12 = 84.
        assertEquals("84分", text(practice, R.id.tvScore));
        assertTrue(practice.findViewById(R.id.tvScore).isShown());
        android.text.Spanned marked = (android.text.Spanned) ((TextView) practice.findViewById(R.id.tvContext)).getText();
        android.text.style.ForegroundColorSpan[] red = marked.getSpans(0, marked.length(), android.text.style.ForegroundColorSpan.class);
        // In 春眠不觉晓，处处闻啼鸟。 index 3 is 觉 and index 9 is 啼. The heard text has no punctuation, yet
        // positions still count the comma at 5.
        assertEquals(2, red.length);
        assertEquals(3, marked.getSpanStart(red[0]));
        assertEquals(9, marked.getSpanStart(red[1]));

        // Nothing heard: every character is marked and the score is 100 - 1000 / 12 = 17.
        System.clearProperty("asr.microphone");
        // Same start-stop pair with nothing heard.
        practice.findViewById(R.id.ivRecord).performClick();
        waitFor(() -> true);
        practice.findViewById(R.id.ivRecord).performClick();
        waitFor(() -> "17分".equals(text(practice, R.id.tvScore)));
        // A paragraph scored before shows its own score.
        practice.findViewById(R.id.tvNext).performClick();
        assertEquals("84分", text(practice, R.id.tvScore));
        practice.findViewById(R.id.btnClose).performClick();
        // Closing returns the whole list under datalist: the new 17 on paragraph 0, and 84 kept on
        // paragraph 1.
        List<XmlLangduShow> scores = (List<XmlLangduShow>) shadowOf(practice).getResultIntent().getSerializableExtra("datalist");
        assertEquals("17", scores.get(0).pTestScore);
        assertEquals("84", scores.get(1).pTestScore);
    }
}
