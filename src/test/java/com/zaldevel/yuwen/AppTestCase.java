package com.zaldevel.yuwen;

import android.os.Looper;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlUtils;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app under Robolectric against the backend stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class})
public abstract class AppTestCase {
    /** TabHost runs its own code, as on a device: the host's stock shadow keeps its tabs apart and shows every tab's content. */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    protected static final BackendServer backend;

    static {
        try {
            backend = BackendServer.start(0);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        System.setProperty("yuwen.homepage", "http://localhost:" + backend.getPort() + "/");
    }

    /** Each test gets new app folders; FileProvider would keep the folders of the test that first used it. */
    @org.junit.Before
    public void forgetFileProviderFolders() {
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    /**
     * Runs the main looper, its clock going on as real time does, until the condition holds; the
     * app's requests answer from other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** A server that sends half of the file it announces, then drops the connection; the file's address. */
    protected static String brokenDownload(java.util.concurrent.atomic.AtomicInteger hits) throws IOException {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2000);
            exchange.getResponseBody().write(new byte[1000]);
            hits.incrementAndGet();
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/half.mp3";
    }

    /**
     * A player page whose audio download (its pAudioURL) breaks off: the page is idle again and
     * leaves no file of that name in the music folder.
     */
    protected static void brokenDownloadIsDropped(android.app.Activity page, String file) throws IOException {
        String served = org.robolectric.util.ReflectionHelpers.getField(page, "pAudioURL");
        java.util.concurrent.atomic.AtomicInteger hits = new java.util.concurrent.atomic.AtomicInteger();
        org.robolectric.util.ReflectionHelpers.setField(page, "pAudioURL", brokenDownload(hits));
        page.findViewById(R.id.btnStudyPlay).performClick();
        waitFor(() -> hits.get() == 1 && "noPlay".equals(org.robolectric.util.ReflectionHelpers.getField(page, "isPlaying")));
        org.junit.Assert.assertFalse(new java.io.File(BaseApplication.SDcardCommDir + "/Muisc/" + file).exists());
        org.robolectric.util.ReflectionHelpers.setField(page, "pAudioURL", served);
    }

    private static android.net.NetworkInfo online;

    /** Takes the device off its network, or puts it back on. */
    protected static void network(boolean on) {
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!on) online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(on ? online : null);
    }

    /** The text a page's TextView shows. */
    protected static String text(android.app.Activity page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    /** A backend call as the app makes it: the reply text. */
    protected static String call(String url, Map<String, String> params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + CommFunClass.getHttpRequestXML(params)).openConnection();
        conn.setRequestMethod("POST");
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Registers a new account at the backend and saves it as the logged-in user; its SysID. */
    protected static String loginNewUser() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("LoginID", "user" + System.nanoTime());
        params.put("PassWord", "secret");
        XmlGetRegAppLogin login = new XmlGetRegAppLogin();
        XmlUtils.streamText2Model(new ByteArrayInputStream(call(app.calverio.AppConstants.App_AppComUrl + "Main/userRegister/", params)
                .getBytes(StandardCharsets.UTF_8)), login);
        BaseApplication.getInstance().SaveLoginInfo(login, params.get("LoginID"));
        return login.SysID;
    }

    /** A finger drag down (1) or up (-1) over the pull-to-refresh view, and its release. */
    protected static void pull(com.handmark.pulltorefresh.library.PullToRefreshScrollView view, int direction) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 10, android.view.MotionEvent.ACTION_MOVE, x, y + direction * step * 40, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 120, android.view.MotionEvent.ACTION_UP, x, y + direction * 400, 0));
    }

    /** The zhappurl links of the page the WebView last loaded, fetched from the backend as the page is served. */
    protected static java.util.List<String> pageLinks(android.webkit.WebView web) throws IOException {
        String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        java.util.List<String> links = new java.util.ArrayList<>();
        for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(zhappurl://[^\"]+)\"").matcher(html); m.find(); ) {
            links.add(m.group(1).replace("&amp;", "&"));
        }
        return links;
    }

    /** Opens the list page, follows its first link as the page hands it over, and returns what opened. */
    protected static android.content.Intent firstItem(android.app.Activity page) throws Exception {
        android.webkit.WebView web = page.findViewById(com.zaldevel.yuwen.R.id.wvContext);
        java.util.List<String> links = pageLinks(web);
        assertTrue(shadowOf(web).getLastLoadedUrl(), !links.isEmpty());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(0)));
        return shadowOf(page).getNextStartedActivity();
    }

}
