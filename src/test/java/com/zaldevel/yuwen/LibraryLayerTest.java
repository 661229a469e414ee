/*
 * Robolectric tests of the shared library layer: the boot cache queue, the download and update
 * services, the region and menu popups and the letter list, local SQLite tables, small widgets and
 * handlers, and the speech-synthesis base activity. All tests share the backend of AppTestCase,
 * and calls counts its logged actions before and after each step. The upload tests point the
 * system property oss.root at a temporary directory, where the uploaded files then turn up.
 * download and progress build service Intents and read the progress text back from notification 7.
 */
package com.zaldevel.yuwen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BasePopupWindowMenu;
import com.zaldevel.baseclass.BasePopupWindowRegion;
import com.zaldevel.citypick.CityItemEntity;
import com.zaldevel.citypick.CityPickAdapter;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.pluginclass.DownloadService;
import com.zaldevel.pluginclass.UpdateService;
import com.zaldevel.xmlparser.XmlGetCity;
import com.zaldevel.xmlparser.XmlKeyList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import app.calverio.AppConstants;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LibraryLayerTest extends AppTestCase {

    private static int calls(String action) {
        // Counts the log entries equal to the action. The log is shared by every test, so callers
        // compare a count taken before with one taken after.
        return (int) backend.getLog().stream().filter(action::equals).count();
    }

    @Test
    public void bootCacheUploadsTheFileThenSendsTheRequestAndDropsTheRow() throws Exception {
        // Uploads land under this temporary root, so the test can read the stored file back.
        Path oss = Files.createTempDirectory("oss");
        System.setProperty("oss.root", oss.toString());
        String me = "10000";
        File note = new File(BaseApplication.SDcardCommDir, "note.txt");
        Files.write(note.toPath(), "你好".getBytes(StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<>();
        params.put("UserID", me);
        int before = calls("Main/getMessageNum");
        BootAppCacheDBUtil cache = BootAppCacheDBUtil.getInstance(BaseApplication.getInstance());
        // The row pairs a request with a file to upload under the key notes/note.txt.
        cache.insertFile(CommFunClass.getHttpRequestXML(params), AppConstants.App_AppComUrl + "Main/getMessageNum/",
                note.getPath(), "notes/note.txt", true);
        // The row disappears only after both the upload and the request are done.
        waitFor(() -> cache.getCount() == 0);
        assertEquals(before + 1, calls("Main/getMessageNum"));
        // Walks the temporary root for the key and checks that the UTF-8 content arrived intact.
        try (Stream<Path> files = Files.walk(oss)) {
            Path uploaded = files.filter(p -> p.endsWith("notes/note.txt")).findFirst().orElseThrow(AssertionError::new);
            assertEquals("你好", new String(Files.readAllBytes(uploaded), StandardCharsets.UTF_8));
        }

        // A request that cannot be sent after the upload keeps the row for a later try.
        int unsent = cache.insertFile(CommFunClass.getHttpRequestXML(params), "http://localhost:1/Main/getMessageNum/",
                note.getPath(), "notes/again.txt", true);
        // There is no event to wait for here, so the test lets a full second pass and then checks
        // that the row is still there.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, cache.getCount());
        cache.delete(String.valueOf(unsent));

        // An upload that fails keeps its row, and the queue goes on to the next one.
        System.setProperty("oss.root", note.getPath()); // a file: nothing can be stored under it
        int failed = cache.insertFile(CommFunClass.getHttpRequestXML(params), AppConstants.App_AppComUrl + "Main/getMessageNum/",
                note.getPath(), "notes/never.txt", false);
        Thread.sleep(5);
        cache.insertXmlData(CommFunClass.getHttpRequestXML(params), AppConstants.App_AppComUrl + "Main/getMessageNum/", "", "", false);
        // Runs the queue. The failed upload stays and the plain XML row is sent, which leaves 1
        // row and one more call to getMessageNum.
        BaseApplication.getInstance().toRequestBootCache();
        waitFor(() -> cache.getCount() == 1);
        assertEquals(before + 2, calls("Main/getMessageNum"));
        cache.delete(String.valueOf(failed));
        // Restores the upload root for later tests.
        System.setProperty("oss.root", oss.toString());
    }

    @Test
    public void bootCacheTakesNewRowsFirstAndRetriesATriedRowAfterAMinute() {
        BootAppCacheDBUtil cache = BootAppCacheDBUtil.getInstance(BaseApplication.getInstance());
        int first = cache.insertXmlData("<a/>", "http://localhost/a", "", "", false);
        int second = cache.insertXmlData("<b/>", "http://localhost/b", "", "", false);
        // get returns the oldest untried row first. update marks a row as tried, so the next get
        // moves on to the next row.
        assertEquals(String.valueOf(first), cache.get().get("SysID"));
        cache.update(String.valueOf(first));
        assertEquals(String.valueOf(second), cache.get().get("SysID"));
        cache.update(String.valueOf(second));
        // Both rows were tried less than a minute ago, so nothing is due.
        assertNull(cache.get());
        // Moving LastDate back 61000 ms, just over a minute, makes the first row due again.
        cache.getWritableDatabase().execSQL("update BootAppCache set LastDate = ? where SysID = ?",
                new Object[]{System.currentTimeMillis() - 61000, first});
        assertEquals(String.valueOf(first), cache.get().get("SysID"));
        cache.delete(String.valueOf(first));
        cache.delete(String.valueOf(second));
    }

    private static Intent download(Class<?> service, String url, String... extras) {
        // DownID "7" also becomes the notification id that progress reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), service).putExtra("DownUrl", url).putExtra("DownID", "7");
        // The extras come as key and value pairs, so an even count is needed.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** The "已下载N%" text of the download's notification, as the notification shows it. */
    private static String progress(NotificationManager notifications) {
        // The text stays empty until the notification is posted. The regex below then fails and
        // the wait goes on.
        android.app.Notification shown = shadowOf(notifications).getNotification(7);
        if (shown == null) return "";
        // Inflates the notification's RemoteViews to read the text that tvScale shows.
        View view = shown.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) view.findViewById(R.id.tvScale)).getText().toString();
    }

    @Test
    public void downloadServicesShowProgressSaveTheFileAndInstallOrReportErrors() throws Exception {
        // A slow server: half the file, then the rest once the notification has shown the progress.
        java.util.concurrent.CountDownLatch seen = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(0), 0);
        slow.createContext("/lesson.mp3", exchange -> {
            // Declaring the full 200000 bytes lets the service work out a percentage. After the
            // first 100000 bytes it can show about 50%.
            exchange.sendResponseHeaders(200, 200000);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[100000]);
                out.flush();
                // Holds back the second half until the test has seen the progress, waiting at most
                // 10 seconds.
                seen.await(10, java.util.concurrent.TimeUnit.SECONDS);
                out.write(new byte[100000]);
            } catch (InterruptedException ex) {
                // The server handler may only throw IOException, so the interrupt is wrapped.
                throw new java.io.IOException(ex);
            }
        });
        slow.start();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Intent lesson = download(DownloadService.class, "http://localhost:" + slow.getAddress().getPort() + "/lesson.mp3", "FileName", "lesson", "FileExt", "mp3");
            Robolectric.buildService(DownloadService.class, lesson).create().startCommand(0, 1);
            // [1-9][0-9]? accepts 1% to 99%, which excludes 0% and 100%, so the match shows
            // progress in the middle of the download.
            waitFor(() -> progress(notifications).matches("已下载[1-9][0-9]?%"));
            seen.countDown();
            waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            slow.stop(0);
        }
        // FileName and FileExt give download/lesson.mp3, and the file must hold all 200000 bytes.
        assertEquals(200000, new File(BaseApplication.SDcardCommDir + "/download/lesson.mp3").length());

        // A restarted service gets no intent.
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 4);
        Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 5);

        // A file the server does not have ends in the download-failed toast.
        Intent missing = download(DownloadService.class, AppConstants.App_HomePage + "download/never-uploaded.zip", "FileName", "gone", "FileExt", "bin");
        Robolectric.buildService(DownloadService.class, missing).create().startCommand(0, 2);
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

        Intent update = download(UpdateService.class, AppConstants.App_HomePage + "download/yuwen.apk", "AppName", "yuwen");
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 3);
        // peek leaves the Intent in the queue for getNextStartedActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // After the APK is saved, the update service asks to view it with the package-archive MIME
        // type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("download/yuwen.apk"));
    }

    private static XmlGetCity city(String id, String name, String parent, String level, String first) {
        XmlGetCity city = new XmlGetCity();
        city.Id = id;
        city.Areaname = name;
        city.Parentid = parent;
        // The short name is the first two characters of the full name, and Sort reuses the id.
        city.Shortname = name.substring(0, 2);
        city.Lng = "0";
        city.Lat = "0";
        city.Level = level;
        city.Sort = id;
        city.First = first;
        city.Pym = first;
        return city;
    }

    @Test
    public void citiesFillTheRegionPopupAndTheLetterListAndTheMenuPopupPicks() {
        CitysDBUtil citys = CitysDBUtil.getInstance(BaseApplication.getInstance());
        // The sample cities are written only when the table is empty.
        if (!citys.isExists()) {
            citys.insert(city("11", "北京市", "0", "1", "B"));
            citys.insert(city("1101", "北京城区", "11", "2", "B"));
            citys.insert(city("44", "广东省", "0", "1", "G"));
            citys.insert(city("4401", "广州市", "44", "2", "G"));
            citys.insert(city("4403", "深圳市", "44", "2", "S"));
            citys.insert(city("4405", "汕头市", "44", "2", "S"));
        }
        ArrayList<String> groups = new ArrayList<>();
        List<List<XmlKeyList>> children = new ArrayList<>();
        List<CityItemEntity> letters = new ArrayList<>();
        // getParent gives the provinces and getByParent gives each one's cities. The column keys
        // are uppercase.
        for (Map<String, Object> province : citys.getParent()) {
            groups.add((String) province.get("AREANAME"));
            List<XmlKeyList> cities = new ArrayList<>();
            for (Map<String, Object> c : citys.getByParent(String.valueOf(province.get("ID")))) {
                XmlKeyList key = new XmlKeyList();
                key.KeyCode = String.valueOf(c.get("ID"));
                key.KeyName = (String) c.get("AREANAME");
                cities.add(key);
                // With the sample rows the city letters run B, G, S, S. That puts a title on
                // position 2, hides it on position 3, and makes "S" the pinned header when
                // scrolled to position 2.
                letters.add(new CityItemEntity((String) c.get("FIRST"), (String) c.get("SHORTNAME"), key.KeyName));
            }
            children.add(cities);
        }
        assertEquals(2, groups.size());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] picked = new String[3];
        BasePopupWindowRegion region = new BasePopupWindowRegion(host, groups, children,
                (group, id, name) -> { picked[0] = String.valueOf(group); picked[1] = id; picked[2] = name; });
        region.showPopupMenu(host.getWindow().getDecorView());
        ListView provinces = region.getContentView().findViewById(com.zaldevel.utils.R.id.listView);
        ListView cities = region.getContentView().findViewById(com.zaldevel.utils.R.id.sublistView);
        // Province 1 is 广东省 with 3 cities. City 1 of those is 4403 深圳市, and picking it closes the
        // popup.
        provinces.getAdapter().getView(1, null, provinces).performClick();
        assertEquals(3, cities.getAdapter().getCount());
        cities.getAdapter().getView(1, null, cities).performClick();
        assertArrayEquals(new String[]{"1", "4403", "深圳市"}, picked);
        assertFalse(region.isShowing());
        // Set to a city of the first province, a tap in the right list picks in that province.
        ((com.zaldevel.baseclass.BasePopupWindowRegionView) region.getContentView()).updateShowText(groups.get(0), children.get(0).get(0).KeyName);
        cities.getAdapter().getView(0, null, cities).performClick();
        assertArrayEquals(new String[]{"0", children.get(0).get(0).KeyCode, children.get(0).get(0).KeyName}, picked);
        // Each getInstance builds the popup that it is asked for.
        BasePopupWindowRegion.getInstance(host, groups, children, (group, id, name) -> { });
        ArrayList<String> one = new ArrayList<>(groups.subList(0, 1));
        // The second getInstance call has only one group, and its popup shows just that one.
        ListView onlyOne = BasePopupWindowRegion.getInstance(host, one, children, (group, id, name) -> { }).getContentView().findViewById(com.zaldevel.utils.R.id.listView);
        assertEquals(1, onlyOne.getAdapter().getCount());

        CityPickAdapter byLetter = new CityPickAdapter(host, letters);
        ListView letterList = new ListView(host);
        assertEquals(View.VISIBLE, byLetter.getView(2, null, letterList).findViewById(com.zaldevel.views.R.id.title).getVisibility());
        assertEquals(View.GONE, byLetter.getView(3, null, letterList).findViewById(com.zaldevel.views.R.id.title).getVisibility());
        assertEquals(2, byLetter.getPinnedHeaderState(1));
        assertEquals(1, byLetter.getPinnedHeaderState(2));
        com.zaldevel.citypick.PinnedHeaderListView pinned = new com.zaldevel.citypick.PinnedHeaderListView(host, null);
        pinned.setAdapter(byLetter);
        byLetter.onScroll(pinned, 2, 2, 4);
        View header = org.robolectric.util.ReflectionHelpers.getField(pinned, "mHeaderView");
        assertEquals("S", ((TextView) header.findViewById(com.zaldevel.views.R.id.header)).getText().toString());

        String[] chosen = new String[2];
        // Takes texts, matching values and the selected value "2". The listener gets the value and
        // then the text.
        BasePopupWindowMenu menu = new BasePopupWindowMenu(host, new String[]{"一年级", "二年级"}, new String[]{"1", "2"}, "2",
                (value, text) -> { chosen[0] = value; chosen[1] = text; });
        menu.showPopupMenu(host.getWindow().getDecorView());
        ListView rows = menu.getContentView().findViewById(com.zaldevel.utils.R.id.listView);
        rows.getAdapter().getView(0, null, rows).performClick();
        assertArrayEquals(new String[]{"1", "一年级"}, chosen);
        assertFalse(menu.isShowing());
        BasePopupWindowMenu.getInstance(host, new String[]{"一年级"}, new String[]{"1"}, "1", (value, text) -> { });
        ListView grades = BasePopupWindowMenu.getInstance(host, new String[]{"一年级", "二年级"}, new String[]{"1", "2"}, "2", (value, text) -> { })
                .getContentView().findViewById(com.zaldevel.utils.R.id.listView);
        assertEquals(2, grades.getAdapter().getCount());
    }

    @Test
    public void localTablesKeepWhatIsWritten() {
        Context app = BaseApplication.getInstance();
        new data.database.InitDBUtil(app).initDB(); // as MainActivity does first, so DBUtil's tables exist
        com.zaldevel.database.AppPushDBUtil pushes = com.zaldevel.database.AppPushDBUtil.getInstance(app);
        com.zaldevel.xmlparser.XmlAppPush push = new com.zaldevel.xmlparser.XmlAppPush();
        push.Title = "新课上线";
        push.MContext = "看图写话";
        // A nanoTime URL keeps rows from earlier runs out of the check.
        push.URL = "http://localhost/push/" + System.nanoTime();
        assertFalse(pushes.isexist(push.URL));
        // update inserts a row for a new URL and changes the content of an existing one, so the
        // newest row shows the second text.
        assertTrue(pushes.update(push));
        push.MContext = "看图写话第二课";
        assertTrue(pushes.update(push));
        assertTrue(pushes.isexist(push.URL));
        List<com.zaldevel.xmlparser.XmlAppPush> listed = pushes.getLocalDB(1, 1000);
        assertEquals("看图写话第二课", listed.get(listed.size() - 1).MContext);

        com.zaldevel.database.CommentRobotDBUtil robots = com.zaldevel.database.CommentRobotDBUtil.getInstance(app);
        com.zaldevel.xmlparser.XmlCommentRobot reply = new com.zaldevel.xmlparser.XmlCommentRobot();
        reply.SysID = "9" + System.nanoTime() % 100000;
        reply.MContext = "读得真好";
        assertTrue(robots.update(reply));
        assertTrue(robots.isexist(reply.SysID));
        assertTrue(robots.getLocalDB().stream().anyMatch(r -> r.MContext.equals("读得真好")));

        data.database.LibrarylistDBUtil libraries = data.database.LibrarylistDBUtil.getInstance(app);
        data.entity.XmlLibraryList library = new data.entity.XmlLibraryList();
        library.LibraryID = "77";
        library.Title = "三字经题库";
        library.Context = "人之初";
        // A second update with the same LibraryID replaces the content and adds no row, so exactly
        // one row has id 77.
        assertTrue(libraries.update(library));
        library.Context = "性本善";
        assertTrue(libraries.update(library));
        assertEquals("性本善", libraries.getContext("77"));
        assertEquals("三字经题库", libraries.getid("77").Title);
        assertEquals(1, libraries.getlist().stream().filter(l -> "77".equals(l.LibraryID)).count());
        // The row is deleted by its SysID, not by LibraryID.
        libraries.delete(libraries.getid("77").SysID);
        assertFalse(libraries.isExist("77"));
    }

    @Test
    public void widgetsAndHandlersAnswerTheirCallers() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.zaldevel.views.RadioTabButton tabs = new com.zaldevel.views.RadioTabButton(host, Robolectric.buildAttributeSet()
                .addAttribute(com.zaldevel.views.R.attr.leftText, "朗读").addAttribute(com.zaldevel.views.R.attr.rightText, "背诵").build());
        boolean[] right = new boolean[1];
        tabs.setOnRightClick(() -> right[0] = true);
        // The control starts with the left side checked. Tapping child 1 calls the right-click
        // callback and unchecks it.
        assertTrue(tabs.getIsChecked());
        tabs.getChildAt(1).performClick();
        assertTrue(right[0]);
        assertFalse(tabs.getIsChecked());

        com.zaldevel.views.MyEditText edit = new com.zaldevel.views.MyEditText(host);
        edit.setText("春眠不觉晓");
        int[] item = new int[1];
        edit.setOnTextContext(id -> item[0] = id);
        // The chosen context-menu id is passed to the listener.
        edit.onTextContextMenuItem(android.R.id.selectAll);
        assertEquals(android.R.id.selectAll, item[0]);

        int[] answered = new int[3];
        boolean[] failed = new boolean[2];
        com.zaldevel.commhandler.HttpargHandler handler = new com.zaldevel.commhandler.HttpargHandler(new com.zaldevel.commhandler.HandlerargCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int code, int arg1, int arg2) {
                answered[0] = code;
                answered[1] = arg1;
                answered[2] = arg2;
            }

            @Override
            public void mHandlerFail(boolean objIsNull) {
                failed[0] = true;
                failed[1] = objIsNull;
            }
        });
        // what 1 with an object reaches mHandlerSuccess with code 1 and args 4 and 5. what -1 with
        // no object reaches mHandlerFail with true.
        handler.obtainMessage(1, 4, 5, "<r/>").sendToTarget();
        handler.obtainMessage(-1).sendToTarget();
        // The main looper handles messages in order, so by the time the failure has run, the
        // success has been recorded too.
        waitFor(() -> failed[0]);
        assertArrayEquals(new int[]{1, 4, 5}, answered);
        assertTrue(failed[1]);

        // The second result has no location and is dropped, which leaves one place.
        String places = "<results><result><location><lat>39.9</lat><lng>116.4</lng></location><name>天安门</name>"
                + "<city>北京市</city></result><result><name>无坐标</name></result></results>";
        List<com.zaldevel.xmlparser.XmlGetBaidu> found = com.zaldevel.xmlparser.XmlBaiduUtils.streamText2BaiduList(
                new java.io.ByteArrayInputStream(places.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, found.size());
        assertEquals("天安门", found.get(0).name);
        assertEquals("39.9", found.get(0).lat);
    }

    /** A reading screen on the speech synthesis base, as the screens that use it extend it. */
    public static class Reader extends com.zaldevel.yuyin.TtsPlayActivity {
    }

    @Test
    public void speechSynthesisBasePlaysTheBackgroundMusicAndReportsThroughItsListener() throws Exception {
        Path oss = Files.createTempDirectory("oss");
        System.setProperty("oss.root", oss.toString());
        // A nanoTime music id keeps this run's files apart from earlier ones. It is reset at the
        // end because the field is static.
        com.zaldevel.yuyin.TtsPlayActivity.musicId = "song" + System.nanoTime();
        String key = com.zaldevel.commhelper.OssHelper.appRootDir + "/Muisc/" + com.zaldevel.yuyin.TtsPlayActivity.musicId + ".mp3";
        Path inBucket = oss.resolve("zhfile").resolve(key); // OssHelper's bucket
        Files.createDirectories(inBucket.getParent());
        Files.write(inBucket, new byte[]{1, 2, 3});
        String local = BaseApplication.SDcardCommDir + "/Muisc/" + com.zaldevel.yuyin.TtsPlayActivity.musicId + ".mp3";
        // Fake media of 10000 ms lets the player prepare the local copy.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(local),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
        org.robolectric.android.controller.ActivityController<Reader> page = Robolectric.buildActivity(Reader.class).setup();
        Reader reader = page.get();
        // A 3-byte local file shows that the music was copied from the bucket.
        waitFor(() -> new File(local).length() == 3);
        waitFor(() -> org.robolectric.util.ReflectionHelpers.<android.media.MediaPlayer>getStaticField(com.zaldevel.yuyin.TtsPlayActivity.class, "music").isPlaying());
        // Back in front, the screen plays with a new player and lets the old one go.
        android.media.MediaPlayer first = org.robolectric.util.ReflectionHelpers.getStaticField(com.zaldevel.yuyin.TtsPlayActivity.class, "music");
        // Pausing and resuming ends the first player, and a new one takes its place.
        page.pause().resume();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());

        int[] outcome = {-1};
        // The handler records msg.what so the test can see what the listener reported.
        android.os.Handler screen = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                outcome[0] = msg.what;
            }
        };
        reader.initialTts("0", "5", "5", new com.zaldevel.yuyin.SpeechTtsListener(screen));
        waitFor(() -> outcome[0] == 0);
        com.zaldevel.yuyin.TtsPlayActivity.musicId = "0";
    }
}
