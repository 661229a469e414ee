/*
 * Static helpers shared across the app: request encoding, stream reading, logging and toasts, URL
 * and image-address handling, pinyin, dates and device details. Toasts are posted to the main
 * thread, so any thread may call them. showTimeToast keeps its last text and time in static fields
 * shared by all callers. Several helpers catch their own exceptions and fall back to "", 0 or null
 * instead of throwing.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 公共函数
 */
public class CommFunClass {

    /**
     * Filled only by getPhoneinfo; every field is a plain public String.
     */
    public static class PhoneInfo {
        public String IMEI, IMSI, MAC, SDK, Model, Release;
    }

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    public static boolean IsEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 请求参数: &lt;xml&gt;&lt;Key&gt;value&lt;/Key&gt;...&lt;/xml&gt;, sent as URL-safe Base64 so that it
     * stays one path segment inside the s= query value. A null value is sent as "".
     */
    public static String getHttpRequestXML(Map<String, ?> params) {
        // Each entry becomes one element, in the map's iteration order; for example {Name: "a<b"}
        // gives <xml><Name>a&lt;b</Name></xml> before encoding.
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, ?> e : params.entrySet()) {
            Object v = e.getValue();
            // Keys are written unescaped, so they must already be valid element names. In the
            // values, "&" is replaced first, so the "&" inside the later "&lt;" and "&gt;" is not
            // escaped a second time.
            xml.append('<').append(e.getKey()).append('>')
                    .append(v == null ? "" : v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(e.getKey()).append('>');
        }
        xml.append("</xml>");
        // URL_SAFE uses "-" and "_" in place of "+" and "/", NO_PADDING drops the trailing "=" and
        // NO_WRAP leaves out line breaks, so no character in the result needs URL escaping.
        return Base64.encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Reads the stream to its end in 4 KB chunks, closes it and decodes the bytes as UTF-8. On any
     * exception it logs and returns "", the same result as an empty stream.
     */
    public static String getUTF8String(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ShowErrorInfo(ex.getMessage());
            return "";
        }
    }

    /** 调试信息 */
    public static void ShowErrorInfo(String info) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.e.
        Log.e("yuwen", String.valueOf(info));
    }

    private static void showToast(final Context context, final String text, final int duration) {
        if (text == null || context == null) return;
        // Toasts must be shown on the main thread, so the toast is posted to the main looper and
        // the caller may be on any thread; a null text or context shows nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    public static void showLongToast(String text) {
        showToast(BaseApplication.getInstance(), text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String text) {
        showToast(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Shared by every caller of showTimeToast and changed only inside that synchronized method.
     */
    private static String lastTimeToast = "";
    private static long lastTimeToastAt = 0;

    /** The same text is shown at most once in two seconds. */
    public static synchronized void showTimeToast(String text) {
        long now = System.currentTimeMillis();
        // A dropped call leaves the time unchanged, so the two seconds count from the last toast
        // actually shown. The same text is shown at 0 ms, dropped at 1500 ms and shown again at
        // 2500 ms; a different text is shown at once.
        if (text == null || (text.equals(lastTimeToast) && now - lastTimeToastAt < 2000)) return;
        lastTimeToast = text;
        lastTimeToastAt = now;
        showShortToast(text);
    }

    /** The raw (not decoded) value of a query parameter, or "" when absent. */
    public static String readValueFromUrlStrByParamName(String url, String name) {
        // Example: the url "list.aspx?s=abc&t=1" with the name "t" gives "1"; the first matching
        // pair wins.
        if (url == null || url.indexOf('?') < 0) return "";
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no "=" and pairs with an empty name, such as "=x".
            if (eq > 0 && pair.substring(0, eq).equals(name)) return pair.substring(eq + 1);
        }
        return "";
    }

    public static String getAppVerName(Context context, String packageName) {
        try {
            // Any failure, such as a package that is not installed, gives "".
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    /** A stored or relative head image becomes its address on the server; an address stays as it is. */
    public static String getHeadImgUrl(String headImg) {
        if (IsEmpty(headImg)) return "";
        // Only these two prefixes count as full addresses; "a/b.jpg", for example, becomes
        // App_HomePage + "incUpload/a/b.jpg".
        if (headImg.startsWith("http://") || headImg.startsWith("https://")) return headImg;
        return BaseConstants.App_HomePage + "incUpload/" + headImg;
    }

    /** The pinyin of one Hanzi with its tone number, "" for any other character. */
    public static String toPinYin(char c) {
        try {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
            // Of a character with several readings, only the first is kept; a null or empty answer
            // from the library gives "".
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return py == null || py.length == 0 ? "" : py[0];
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getDateFormat(String pattern) {
        // A new SimpleDateFormat is made on each call, since one SimpleDateFormat instance must
        // not be shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static void addFilelog(String text) {
        try {
            // Each call appends one line, prefixed with the current time, to applog.txt under
            // BaseApplication.SDcardCommDir; a failure is only logged.
            FileUtils.writeAddTextFile(BaseApplication.SDcardCommDir + "/applog.txt",
                    getDateFormat("yyyy-MM-dd HH:mm:ss") + " " + text + "\n");
        } catch (Exception ex) {
            ShowErrorInfo(ex.getMessage());
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Never throws: a value the phone refuses stays "". */
    public static PhoneInfo getPhoneinfo(Context context) {
        PhoneInfo info = new PhoneInfo();
        // The fields start as "", so a lookup that throws leaves "" rather than null.
        info.IMEI = info.IMSI = info.MAC = "";
        info.SDK = String.valueOf(Build.VERSION.SDK_INT);
        info.Model = Build.MODEL;
        info.Release = Build.VERSION.RELEASE;
        // The two lookups sit in separate try blocks, so a refused phone lookup does not stop the
        // Wi-Fi MAC lookup.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // String.valueOf turns a null answer into the text "null", not "".
            info.IMEI = String.valueOf(tm.getDeviceId());
            info.IMSI = String.valueOf(tm.getSubscriberId());
        } catch (Exception ex) {
            ShowErrorInfo(ex.getMessage());
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            info.MAC = String.valueOf(wm.getConnectionInfo().getMacAddress());
        } catch (Exception ex) {
            ShowErrorInfo(ex.getMessage());
        }
        return info;
    }

    public static Date StringFormatDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (Exception ex) {
            // A text that does not match the pattern gives null instead of an exception; getAge
            // turns that into an age of 0.
            return null;
        }
    }

    /** 消息时间: "HH:mm" today, "M月d日 HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String getTimestampString(Date date) {
        if (date == null) return "";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern = "yyyy-MM-dd HH:mm";
        // A date in another year, even one day earlier across New Year, keeps the full pattern.
        // The same year and day of year gives, for example, "14:30"; the same year on another day
        // gives "3月5日 14:30".
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Whole years since a "yyyy-MM-dd" birthday, 0 when it cannot be read. */
    public static int getAge(String birthday) {
        Date date = StringFormatDate(birthday, "yyyy-MM-dd");
        if (date == null) return 0;
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(date);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // One year is taken off until this year's day of year reaches the birthday's; Math.max
        // turns a birthday in the future into 0.
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
        return Math.max(age, 0);
    }
}
