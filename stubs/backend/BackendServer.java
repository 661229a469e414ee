/*
 * Stand-in for the app's backend, which is not available here: a small server on this machine
 * (JDK HttpServer) that answers every call the app makes, keeps accounts, profiles, messages,
 * collections, points and read positions in memory, and serves its content from
 * stubs/backend/data.json, plus the web list pages, pictures and placeholder mp3 and download files
 * for the items and the app version it holds.
 * Run: java backend.BackendServer [port]   (default 8090; the README says how).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {
    static final int PAGE_SIZE = 10, MESSAGE_PAGE_SIZE = 10, INTEGRAL_PER_PLAY = 50;

    private final HttpServer server;
    private final ServerSocket front;
    private final JsonObject data;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final Set<String> collections = new HashSet<>();
    private final Map<String, String> lastRead = new HashMap<>();
    private final Map<String, byte[]> headImages = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private int nextUserId = 10001, nextMessageId = 1;

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, "stubs/backend/data.json");
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend stand-in on http://localhost:" + backend.getPort() + "/");
    }

    BackendServer(int port, String dataFile) throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement u : data.getAsJsonArray("users")) {
            Map<String, String> user = newUser(str(u, "LoginID"), str(u, "PassWord"), str(u, "SysID"));
            for (Map.Entry<String, JsonElement> e : u.getAsJsonObject().entrySet()) user.put(e.getKey(), e.getValue().getAsString());
        }
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception ex) {
                ex.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        executor.execute(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    executor.execute(() -> forward(client));
                } catch (IOException ex) {
                    return;
                }
            }
        });
    }

    /**
     * Web servers take request targets with raw UTF-8 and brackets (the app's WeChat pay call sends
     * such a query); the JDK server refuses them. The front port percent-encodes them in each
     * request line and passes the connection on to the JDK server.
     */
    private void forward(Socket client) {
        try (Socket in = client; Socket out = new Socket("localhost", server.getAddress().getPort())) {
            new Thread(() -> {
                try {
                    out.getInputStream().transferTo(in.getOutputStream());
                    in.shutdownOutput();
                } catch (IOException ignored) {
                }
            }).start();
            java.io.InputStream request = new java.io.BufferedInputStream(in.getInputStream());
            OutputStream target = out.getOutputStream();
            String line;
            while ((line = readLine(request)) != null) {
                int from = line.indexOf(' ') + 1, to = line.lastIndexOf(' ');
                StringBuilder encoded = new StringBuilder(line.substring(0, from));
                for (byte b : line.substring(from, Math.max(from, to)).getBytes(StandardCharsets.ISO_8859_1)) {
                    encoded.append(b < 0x21 || "[]{}|\\\"<>^`".indexOf(b) >= 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
                }
                target.write((encoded + line.substring(Math.max(from, to)) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                int length = 0;
                while ((line = readLine(request)) != null && !line.isEmpty()) {
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                    target.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                }
                target.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                target.write(request.readNBytes(length));
                target.flush();
            }
            out.shutdownOutput();
            in.getOutputStream().flush();
        } catch (IOException ignored) {
        }
    }

    private static String readLine(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        try {
            front.close();
        } catch (IOException ignored) {
        }
    }

    /** The content the server answers from, loaded from data.json; changes show in the next replies. */
    public JsonObject getData() {
        return data;
    }

    /** The calls received so far, as "Controller/action". */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String home = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (path.startsWith("/indexrun.php")) {
            String[] parts = exchange.getRequestURI().getRawQuery().split("&");
            Map<String, String> query = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) query.put(parts[i].substring(0, eq), URLDecoder.decode(parts[i].substring(eq + 1), "UTF-8"));
            }
            String[] route = parts[0].substring(2).split("/"); // s=/Module/Controller/action/request
            String action = route.length > 3 ? route[3] : "";
            if (route[2].startsWith("Api")) {
                Map<String, String> request = route.length > 4 ? decodeRequest(route[4]) : new HashMap<>();
                synchronized (this) {
                    log.add(route[2].substring(3) + "/" + action);
                    if (action.endsWith(".html")) { // ApiPayWx/getWxPayInfo.html&...: WeChat prepay as JSON
                        send(exchange, 200, "application/json", wxPay(query).getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, "text/xml; charset=utf-8", api(route[2].substring(3), action, request, home).getBytes(StandardCharsets.UTF_8));
                    }
                }
            } else {
                synchronized (this) {
                    send(exchange, 200, "text/html; charset=utf-8", page(route[2] + "/" + action, query, home).getBytes(StandardCharsets.UTF_8));
                }
            }
        } else if ((path.startsWith("/download/") || path.endsWith(".mp3")) && !named(path)) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (path.startsWith("/download/")) {
            send(exchange, 200, "application/octet-stream", silentMp3(1));
        } else if (path.endsWith(".mp3")) {
            send(exchange, 200, "audio/mpeg", silentMp3(2));
        } else if (path.startsWith("/incUpload/yuwen/head/")) {
            byte[] image;
            synchronized (this) {
                image = headImages.get(path.substring(path.lastIndexOf('/') + 1));
            }
            if (image == null) send(exchange, 404, "text/plain", new byte[0]);
            else send(exchange, 200, "image/jpeg", image);
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            send(exchange, 200, "image/png", png(96, 96, 0x4CAF50));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reverse of CommFunClass.getHttpRequestXML: URL-safe Base64 of &lt;xml&gt;&lt;Key&gt;value&lt;/Key&gt;...&lt;/xml&gt;. */
    static Map<String, String> decodeRequest(String encoded) {
        String xml = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8).replaceAll("^<xml>|</xml>$", "");
        Map<String, String> request = new HashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(xml);
        while (m.find()) request.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        return request;
    }

    // ------------------------------------------------------------------ API calls

    private String api(String controller, String action, Map<String, String> r, String home) {
        Map<String, String> user = users.get(r.getOrDefault("UserID", r.getOrDefault("userId", "")));
        switch (controller + "/" + action) {
            case "Main/GetAppVer": {
                JsonObject v = data.getAsJsonObject("appver");
                return entity("VerName", str(v, "VerName"), "DownUrl", home + str(v, "DownUrl"), "UpdateType", str(v, "UpdateType"));
            }
            case "Main/UserStat":
            case "GetMember/setPayLog":
                return ret("true");
            case "Main/userLogin": {
                Map<String, String> u = findLogin(r.get("LoginID"));
                return login(u != null && u.get("PassWord").equals(r.get("PassWord")) ? u : null);
            }
            case "Main/userRegister": {
                if (isEmpty(r.get("LoginID")) || isEmpty(r.get("PassWord")) || findLogin(r.get("LoginID")) != null) return login(null);
                return login(newUser(r.get("LoginID"), r.get("PassWord"), String.valueOf(nextUserId++)));
            }
            case "Main/getUserMember":
                return login(user);
            case "Main/getUserAllInfo":
                if (user == null) return entity("SysID", "");
                return entity("SysID", user.get("SysID"), "UserName", user.get("UserName"), "Sex", user.get("Sex"),
                        "Signature", user.get("Signature"), "TheLabel", user.get("TheLabel"), "Birthday", user.get("Birthday"),
                        "HeadImgUrl", user.get("HeadImgUrl"), "CityID", user.get("CityID"), "UserRank", user.get("UserRank"),
                        "MyIntegral", user.get("MyIntegral"), "WorkUnit", user.get("WorkUnit"));
            case "Myself/getMyselfRecord": {
                int collected = 0;
                for (String c : collections) if (user != null && c.startsWith(user.get("SysID") + "/")) collected++;
                return ret(user == null ? "0,0,0" : lastReadCount(user.get("SysID")) + "," + collected + "," + user.get("MyIntegral"));
            }
            case "Main/setUserName":
                return setField(user, "UserName", r.get("UserName"));
            case "Main/setSignature":
                return setField(user, "Signature", r.get("Signature"));
            case "Main/setUserSex":
                return setField(user, "Sex", r.get("Sex"));
            case "Main/setThelabel":
                return setField(user, "TheLabel", r.get("TheLabel"));
            case "Main/setBirthday":
                return setField(user, "Birthday", r.get("Birthday"));
            case "Main/updateImageHead": {
                if (user == null || isEmpty(r.get("imageData"))) return ret("false");
                String name = user.get("SysID") + "_" + System.currentTimeMillis() + ".jpg";
                headImages.put(name, Base64.getMimeDecoder().decode(r.get("imageData")));
                user.put("HeadImgUrl", "yuwen/head/" + name);
                return ret(home + "incUpload/yuwen/head/" + name);
            }
            case "Main/setUserDelete":
                if (user == null) return ret("false");
                users.remove(user.get("SysID"));
                return ret("true");
            case "Main/getMessageNum": {
                int unread = 0;
                for (Map<String, String> m : messages) if (m.get("FriendID").equals(r.get("UserID")) && m.get("IfRead").equals("0")) unread++;
                return ret(String.valueOf(unread));
            }
            case "Main/getSendMessage":
                return messageList(r.get("UserID"), r.get("MessageID"));
            case "Main/postSendMessage":
                return postMessage(r);
            case "Main/readSendMessage":
                for (Map<String, String> m : messages) if (m.get("SysID").equals(r.get("SysID"))) m.put("IfRead", "1");
                return ret("true");
            case "Main/getGzhName":
                return ret(str(data.getAsJsonObject("gzh"), "name"));
            case "Main/getGzhImage":
                return ret(str(data.getAsJsonObject("gzh"), "image"));
            case "Main/getConcern":
                return ret(user == null ? "0" : "GZH" + user.get("SysID"));
            case "Main/ExpendIntegral":
                return expend(user, "MyIntegral", INTEGRAL_PER_PLAY, "noIntegral");
            case "Main/ExpendSendWealth":
                return expend(user, "IfSendWealth", 1, "noSendWealth");
            case "Main/getCourse": {
                List<String[]> rows = new ArrayList<>();
                for (JsonElement c : data.getAsJsonArray("courses"))
                    if (str(c, "groupid").equals(r.get("groupid"))) rows.add(attrs(c, "SysID", "Title", "Remark", "ImgName"));
                return list(rows);
            }
            case "Main/getCourseContext":
            case "Main/getCourseMp3": {
                JsonObject ch = chapter(r.get("ChapterID"));
                if (ch == null) return entity("SysID", "NoData");
                return entity("SysID", str(ch, "SysID"), "Title", str(ch, "Title"), "Remark", str(ch, "Remark"),
                        "MP3", home + "mp3/course_" + str(ch, "SysID") + ".mp3",
                        "URL", home + "indexrun.php?s=/AppCom/Course/CourseRead.html&appname=yuwen");
            }
            case "SYuwen/getHomeInfo": {
                JsonObject h = data.getAsJsonObject("home");
                JsonObject day = data.getAsJsonArray("daystudy").get(0).getAsJsonObject();
                return entity("showAdID", str(h, "showAdID"), "showAdType", str(h, "showAdType"), "showType", str(h, "showType"),
                        "showTitle", str(h, "showTitle"), "showImage", home + "incUpload/yuwen/ad/" + str(h, "showImage"),
                        "showUpdate", str(h, "showUpdate"), "DaystudyId", str(day, "SysID"),
                        "DaystudyTitle", str(day, "Title"), "DaystudySubTitle", str(day, "SubTitle"));
            }
            case "SYuwen/getLangduList": {
                List<String[]> rows = new ArrayList<>();
                for (JsonElement s : data.getAsJsonArray("sections")) rows.add(attrs(s, "SysID", "Title", "Remark", "ImgName"));
                return list(rows);
            }
            case "SYuwen/getPlayLangdu": {
                JsonObject item = find("langdu", r.get("LangduId"));
                if (item == null) return entity("SysID", "NoData");
                return entity("SysID", str(item, "SysID"), "Title", str(item, "Title"), "MP3", home + "mp3/langdu_" + str(item, "SysID") + ".mp3",
                        "URL", home + "indexrun.php?s=/AppSaas/SYuwen/LangduDetail.html&appname=yuwen",
                        "Charge", str(item, "Charge"), "RelateType", str(item, "RelateType"));
            }
            case "SYuwen/getLangduContext": {
                JsonObject item = find(r.get("LangduType").equals("1") ? "daystudy" : "langdu", r.get("LangduId"));
                if (item == null) return entity("SysID", "NoData");
                return entity("SysID", str(item, "SysID"), "Title", str(item, "Title"), "Context", str(item, "Context"));
            }
            case "SYuwen/getPlayDaystudy": {
                JsonObject day = find("daystudy", r.get("DayId"));
                if (day == null) return entity("SysID", "NoData");
                return entity("SysID", str(day, "SysID"), "Title", str(day, "Title"),
                        "URL", home + "indexrun.php?s=/AppSaas/SYuwen/DaystudyDetail.html&pid=" + str(day, "SysID"));
            }
            case "SGuoxue/getGuoxueInfo": {
                JsonObject book = find("guoxue", r.get("GuoxueId"));
                if (book == null) return entity("SysID", "NoData");
                return entity("SysID", str(book, "SysID"), "Title", str(book, "Title"), "DetailTitle", str(book, "DetailTitle"),
                        "DetailURL", home + "indexrun.php?s=/AppSaas/SGuoxue/GuoxueInfo.html&pid=" + str(book, "SysID"),
                        "Remark", str(book, "Remark"), "IsCollect", collected(user, "book", str(book, "SysID")));
            }
            case "SGuoxue/addGuoxueCollect":
            case "SGuoxue/addGuoxueDetailCollect":
            case "SGuoxue/delGuoxueCollect":
            case "SGuoxue/delGuoxueDetailCollect": {
                if (user == null) return ret("false");
                String key = user.get("SysID") + "/" + (action.contains("Detail") ? "item" : "book") + "/" + r.get("RelateID");
                if (action.startsWith("add")) collections.add(key);
                else collections.remove(key);
                return ret("true");
            }
            case "SGuoxue/getLastRead": {
                String read = user == null ? null : lastRead.get(user.get("SysID") + "/" + r.get("GuoxueId"));
                return ret(read == null ? "0" : read);
            }
            case "SGuoxue/getGuoxueDetailList": {
                JsonObject book = find("guoxue", r.get("LangduID"));
                List<String[]> rows = new ArrayList<>();
                if (book != null) {
                    JsonArray items = book.getAsJsonArray("items");
                    int page = Integer.parseInt(r.getOrDefault("PageIndex", "1"));
                    for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
                        JsonObject item = items.get(i).getAsJsonObject();
                        rows.add(new String[]{"SysID", str(item, "SysID"), "Title", str(item, "Title"),
                                "ShowFlag", str(book, "Charge").equals("1") ? "none" : "会员"});
                    }
                }
                return list(rows);
            }
            case "SGuoxue/getGuoxueDetail":
            case "SGuoxue/getGuoxueTest":
                return guoxueDetail(user, r, action.equals("getGuoxueTest"), home);
            case "GetMember/getLibraryInfo": {
                JsonObject library = find("libraries", r.get("LibraryId"));
                if (user == null || library == null) return ret("false");
                return ret(user.get("MyIntegral") + "," + str(library, "Price") + "," + str(library, "Title"));
            }
            case "GetMember/buyLibrary": {
                JsonObject library = find("libraries", r.get("LibraryId"));
                if (library == null) return ret("false");
                return expend(user, "MyIntegral", Integer.parseInt(str(library, "Price")), "false");
            }
            case "GetMember/getYuwenMemberPrice":
                return ret(data.get("prices").getAsString());
            case "PayZfb/getZfbPayInfo":
                // An order string for the pay SDK; the payment itself never completes here.
                return entity("OrderInfo", "out_trade_no=" + r.get("OrderNo") + "&subject=" + r.get("Subject") + "&total_fee=" + r.get("Price"));
            default:
                return ret("false");
        }
    }

    private Map<String, String> newUser(String loginId, String password, String sysId) {
        Map<String, String> u = new HashMap<>();
        u.put("SysID", sysId);
        u.put("LoginID", loginId);
        u.put("PassWord", password);
        u.put("UserName", loginId);
        for (String key : new String[]{"RealName", "Birthday", "Sex", "TheLabel", "CityID", "HeadImgUrl", "Signature", "WorkUnit", "IMPassword"})
            u.put(key, "");
        u.put("UserRank", "1");
        u.put("IfSendWealth", "3");
        u.put("MyIntegral", "100");
        users.put(sysId, u);
        return u;
    }

    private Map<String, String> findLogin(String loginId) {
        for (Map<String, String> u : users.values()) if (u.get("LoginID").equals(loginId)) return u;
        return null;
    }

    /** An account as the login reply: SysID "0" when there is none. AppVer "I" keeps charging on. */
    private String login(Map<String, String> u) {
        if (u == null) return entity("SysID", "0");
        return entity("SysID", u.get("SysID"), "UserName", u.get("UserName"), "RealName", u.get("RealName"),
                "UserRank", u.get("UserRank"), "Birthday", u.get("Birthday"), "Sex", u.get("Sex"), "TheLabel", u.get("TheLabel"),
                "AppVer", "I", "CityID", u.get("CityID"), "HeadImgUrl", u.get("HeadImgUrl"), "IMState", "0",
                "IMPassword", u.get("IMPassword"), "IfSendWealth", u.get("IfSendWealth"));
    }

    private String setField(Map<String, String> user, String field, String value) {
        if (user == null || value == null) return ret("false");
        user.put(field, value);
        return ret("true");
    }

    private String expend(Map<String, String> user, String field, int cost, String refusal) {
        if (user == null) return ret("false");
        int have = Integer.parseInt(user.get(field));
        if (have < cost) return ret(refusal);
        user.put(field, String.valueOf(have - cost));
        return ret("true");
    }

    private String postMessage(Map<String, String> r) {
        Map<String, String> from = users.get(r.get("CreateID")), to = users.get(r.get("FriendID"));
        if (from == null || to == null || isEmpty(r.get("MContext"))) return ret("false");
        Map<String, String> m = new HashMap<>();
        m.put("SysID", String.valueOf(nextMessageId++));
        m.put("CreateID", from.get("SysID"));
        m.put("Creater", from.get("UserName"));
        m.put("HeadImgUrl", from.get("HeadImgUrl"));
        m.put("Sex", from.get("Sex"));
        m.put("FriendID", to.get("SysID"));
        m.put("FriendName", to.get("UserName"));
        m.put("MContext", r.get("MContext"));
        m.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("IfRead", "0");
        m.put("IfDelete", "0");
        messages.add(m);
        return ret("true");
    }

    /** The user's sent and received messages, newest first, a page after the row MessageID ("0" = first page). */
    private String messageList(String userId, String after) {
        List<String[]> rows = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && rows.size() < MESSAGE_PAGE_SIZE; i--) {
            Map<String, String> m = messages.get(i);
            if (!m.get("CreateID").equals(userId) && !m.get("FriendID").equals(userId)) continue;
            if (!"0".equals(after) && Integer.parseInt(m.get("SysID")) >= Integer.parseInt(after)) continue;
            List<String> row = new ArrayList<>();
            for (String key : new String[]{"SysID", "HeadImgUrl", "CreateID", "Sex", "Creater", "CreateTime", "MContext", "FriendName", "FriendID", "IfRead", "IfDelete"}) {
                row.add(key);
                row.add(m.get(key));
            }
            rows.add(row.toArray(new String[0]));
        }
        return list(rows);
    }

    private String guoxueDetail(Map<String, String> user, Map<String, String> r, boolean test, String home) {
        JsonObject book = find("guoxue", r.get("GuoxueId"));
        if (book == null) return entity("SysID", "NoData");
        JsonArray items = book.getAsJsonArray("items");
        int index = 0;
        for (int i = 0; i < items.size(); i++) if (str(items.get(i), "SysID").equals(r.get("LangduId"))) index = i;
        String type = r.getOrDefault("DataType", "current");
        if (type.equals("prev") && index == 0) return entity("SysID", test ? "prev" : "NoData");
        if (type.equals("next") && index == items.size() - 1) return entity("SysID", test ? "next" : "NoData");
        index += type.equals("prev") ? -1 : type.equals("next") ? 1 : 0;
        boolean member = user != null && !"1".equals(user.get("UserRank"));
        if (!str(book, "Charge").equals("1") && !member) return entity("SysID", "NoCharge");
        JsonObject item = items.get(index).getAsJsonObject();
        if (user != null) lastRead.put(user.get("SysID") + "/" + str(book, "SysID"), str(item, "SysID") + "#" + str(item, "Title"));
        return entity("SysID", str(item, "SysID"), "Title", str(item, "Title"), "IsCollect", collected(user, "item", str(item, "SysID")),
                "TContext", str(item, "TContext"), "PContext", str(item, "PContext"),
                "URL", home + "indexrun.php?s=/AppSaas/SGuoxue/GuoxueDetail.html&appname=yuwen",
                "MP3", home + "mp3/guoxue_" + str(item, "SysID") + ".mp3");
    }

    private String collected(Map<String, String> user, String kind, String id) {
        return user != null && collections.contains(user.get("SysID") + "/" + kind + "/" + id) ? id : "0";
    }

    private int lastReadCount(String userId) {
        int n = 0;
        for (String key : lastRead.keySet()) if (key.startsWith(userId + "/")) n++;
        return n;
    }

    private String wxPay(Map<String, String> q) {
        // No WeChat merchant here: a prepay answer that the WeChat app would refuse, so nothing is paid.
        JsonObject o = new JsonObject();
        o.addProperty("appid", "");
        o.addProperty("partnerid", "");
        o.addProperty("prepayid", "");
        o.addProperty("noncestr", String.valueOf(q.get("OrderNo")));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("sign", "");
        return o.toString();
    }

    // ------------------------------------------------------------------ web pages

    private String page(String name, Map<String, String> q, String home) {
        StringBuilder body = new StringBuilder();
        String title;
        switch (name) {
            case "Index/ShowNews.html":
            case "Index/ShowAd.html": {
                JsonObject item = data.getAsJsonObject(name.endsWith("News.html") ? "news" : "ads").getAsJsonObject(q.getOrDefault("pid", ""));
                title = item == null ? "没有内容" : str(item, "title");
                if (item != null) body.append("<p>").append(str(item, "text")).append("</p>");
                break;
            }
            case "SYuwen/GuoxueList.html":
                title = "经典国学";
                for (JsonElement b : data.getAsJsonArray("guoxue"))
                    link(body, "zhappurl://app_guoxuelist.com?pid=" + str(b, "SysID"), str(b, "Title"));
                break;
            case "SYuwen/KebenList.html":
            case "SYuwen/TingxieList.html":
            case "SYuwen/LangduList.html": {
                String category = name.startsWith("SYuwen/Keben") ? "0" : name.startsWith("SYuwen/Tingxie") ? "-1" : q.getOrDefault("langduid", "");
                title = name.startsWith("SYuwen/Keben") ? "课本同步" : name.startsWith("SYuwen/Tingxie") ? "语文听写" : "朗读";
                for (JsonElement item : data.getAsJsonArray("langdu"))
                    if (str(item, "Category").equals(category))
                        link(body, "zhappurl://app_showLangduDetail.com?pid=" + str(item, "SysID"), str(item, "Title"));
                break;
            }
            case "SYuwen/Daystudylist.html":
                title = "每日一听";
                for (JsonElement d : data.getAsJsonArray("daystudy"))
                    link(body, "zhappurl://app_playdaystudy.com?pid=" + str(d, "SysID"), str(d, "Title"));
                break;
            case "SYuwen/AppHome.html":
                title = "小学生语文";
                link(body, "zhappurl://app_kecheng.com", "课本同步");
                for (JsonElement d : data.getAsJsonArray("daystudy"))
                    link(body, "zhappurl://app_homedaystudy.com?pid=" + str(d, "SysID"), str(d, "Title"));
                for (JsonElement s : data.getAsJsonArray("sections"))
                    if (Integer.parseInt(str(s, "SysID")) > 1)
                        link(body, "zhappurl://app_langdudetail.com?langduid=" + str(s, "SysID") + "&langduname=" + enc(str(s, "Title")), str(s, "Title"));
                break;
            case "Course/AppCourse.html":
                title = q.getOrDefault("groupid", "").equals("2") ? "阅读" : "作文";
                for (JsonElement c : data.getAsJsonArray("courses"))
                    if (str(c, "groupid").equals(q.get("groupid")))
                        link(body, "zhappurl://app_courselist.com?courseid=" + str(c, "SysID") + "&coursename=" + enc(str(c, "Title")), str(c, "Title"));
                break;
            case "Course/CourseList.html": {
                JsonObject course = find("courses", q.getOrDefault("courseid", ""));
                title = course == null ? "没有课程" : str(course, "Title");
                if (course != null) {
                    for (JsonElement ch : course.getAsJsonArray("chapters"))
                        link(body, "zhappurl://app_showCourseDetail.com?showtype=" + str(ch, "showtype") + "&pid=" + str(ch, "SysID"), str(ch, "Title"));
                    if (course.getAsJsonArray("chapters").size() == 0) body.append("<p>本课程还没有章节</p>");
                }
                break;
            }
            case "Course/CourseRead.html": {
                JsonObject ch = chapter(q.getOrDefault("pid", ""));
                title = ch == null ? "没有内容" : str(ch, "Title");
                if (ch != null) body.append("<p>").append(str(ch, "Remark")).append("</p>");
                break;
            }
            case "SYuwen/LangduDetail.html":
            case "SYuwen/DaystudyDetail.html": {
                JsonObject item = find(name.startsWith("SYuwen/Langdu") ? "langdu" : "daystudy", q.getOrDefault("pid", ""));
                title = item == null ? "没有内容" : str(item, "Title");
                if (item != null) for (String p : str(item, "Context").split("\\$")) body.append("<p>").append(p).append("</p>");
                break;
            }
            case "SGuoxue/GuoxueInfo.html": {
                JsonObject book = find("guoxue", q.getOrDefault("pid", ""));
                title = book == null ? "没有内容" : str(book, "DetailTitle");
                if (book != null) body.append("<p>").append(str(book, "Remark")).append("</p>");
                break;
            }
            case "SGuoxue/GuoxueDetail.html": {
                title = "注释";
                JsonObject item = guoxueItem(q.getOrDefault("pid", ""));
                if (item != null) body.append("<p>").append(str(item, "TContext").replace("$", "<br/>")).append("</p>");
                break;
            }
            default:
                title = "小学生语文";
                body.append("<p>").append(name).append("</p>");
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static void link(StringBuilder body, String href, String text) {
        body.append("<p><a href=\"").append(href).append("\">").append(text).append("</a></p>");
    }

    // ------------------------------------------------------------------ data and XML helpers

    private JsonObject find(String table, String sysId) {
        for (JsonElement e : data.getAsJsonArray(table)) if (str(e, "SysID").equals(sysId)) return e.getAsJsonObject();
        return null;
    }

    /** Whether the data names the file: the app version's DownUrl, or the mp3 of a chapter, reading-aloud item or classics item it holds. */
    private synchronized boolean named(String path) {
        if (path.equals("/" + str(data.getAsJsonObject("appver"), "DownUrl"))) return true;
        Matcher m = Pattern.compile("/mp3/(course|langdu|guoxue)_(\\w+)\\.mp3").matcher(path);
        if (!m.matches()) return false;
        if (m.group(1).equals("course")) return chapter(m.group(2)) != null;
        if (m.group(1).equals("langdu")) return find("langdu", m.group(2)) != null;
        return guoxueItem(m.group(2)) != null;
    }

    private JsonObject guoxueItem(String sysId) {
        for (JsonElement book : data.getAsJsonArray("guoxue"))
            for (JsonElement item : book.getAsJsonObject().getAsJsonArray("items"))
                if (str(item, "SysID").equals(sysId)) return item.getAsJsonObject();
        return null;
    }

    private JsonObject chapter(String sysId) {
        for (JsonElement c : data.getAsJsonArray("courses"))
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("chapters"))
                if (str(ch, "SysID").equals(sysId)) return ch.getAsJsonObject();
        return null;
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null ? "" : v.getAsString();
    }

    private static String[] attrs(JsonElement e, String... keys) {
        String[] pairs = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            pairs[2 * i] = keys[i];
            pairs[2 * i + 1] = str(e, keys[i]);
        }
        return pairs;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String ret(String value) {
        return entity("Return", value);
    }

    /** A single reply: element text, compact (XmlUtils reads whitespace between tags as text); empty values are left out. */
    private static String entity(String... pairs) {
        StringBuilder xml = new StringBuilder("<root>");
        for (int i = 0; i < pairs.length; i += 2)
            if (!isEmpty(pairs[i + 1])) xml.append('<').append(pairs[i]).append('>').append(esc(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        return xml.append("</root>").toString();
    }

    /** A list reply: a row element per item with attributes; the empty list is one row SysID="noData". */
    private static String list(List<String[]> rows) {
        StringBuilder xml = new StringBuilder("<root>");
        if (rows.isEmpty()) xml.append("<row SysID=\"noData\"/>");
        for (String[] row : rows) {
            xml.append("<row");
            for (int i = 0; i < row.length; i += 2) xml.append(' ').append(row[i]).append("=\"").append(esc(row[i + 1])).append('"');
            xml.append("/>");
        }
        return xml.append("</root>").toString();
    }

    /** Silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono), about the given seconds long. */
    static byte[] silentMp3(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int frame = 0; frame < seconds * 39; frame++) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFB, 0x10, (byte) 0xC0}, 0, 4);
            out.write(new byte[100], 0, 100);
        }
        return out.toByteArray();
    }

    /** A one-colour PNG picture. */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        header[2] = (byte) (width >> 8); header[3] = (byte) width;
        header[6] = (byte) (height >> 8); header[7] = (byte) height;
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        writeInt(png, body.length);
        png.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        png.write(body, 0, body.length);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xFF);
        out.write(v >>> 8 & 0xFF);
        out.write(v & 0xFF);
    }
}
