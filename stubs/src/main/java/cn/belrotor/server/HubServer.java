// Stand-in for the servers behind the .example hosts (m.launcher-hub.example, www.launcher-hub.example),
// which can't be had: one small HTTP server on a free loopback port, started by the start command and
// the tests that need it. start() points the JVM's http.proxyHost / http.proxyPort at it, so the app's
// own URLs reach it unchanged. Each path has one handler that computes its answer from the request and
// the data files beside this class (DATA); uploads are kept under target/hub-server. /apphub/apk/ serves
// a small zip made for the package named, as the App Hub's download.
package cn.belrotor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class HubServer {
    /** The data files, relative to the project's folder (the working folder of Maven's runs). */
    public static final File DATA = new File("stubs/src/main/java/cn/belrotor/server");
    /** What clients posted: uploads/<clientID>/<name>. */
    public static final File RECEIVED = new File("target/hub-server");

    private static HttpServer server;

    private HubServer() {
    }

    /** Starts the server on a free port (once) and points the JVM's HTTP proxy at it. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        handle("/index.php/tools/check_update.php", HubServer::checkUpdate);
        handle("/index.php/tools/data_update.php", HubServer::dataUpdate);
        handle("/index.php/tools/upload_log.php", HubServer::uploadLog);
        handle("/index.php/tools/hotwords.php", q -> read("hotwords.json"));
        server.createContext("/images/", HubServer::image);
        handle("/index.php/tools/apphub.php", HubServer::appHub);
        handle("/index.php/tools/fetch_app_update_info.php", HubServer::appUpdateInfo);
        server.createContext("/apphub/apk/", HubServer::hubApk);
        server.createContext("/download/apk-installer/", HubServer::apkInstaller);
        server.start();
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Stops the server; the proxy setting stays, so the hosts are out of reach as when offline. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** An answer computed from the request's query parameters (with "body", the posted bytes). */
    interface Answer {
        String answer(Map<String, String> query) throws IOException, JSONException;
    }

    /** Adds the handler of one path; a null answer is a 404. */
    static void handle(String path, Answer answer) {
        server.createContext(path, exchange -> {
            try {
                Map<String, String> query = query(exchange.getRequestURI());
                query.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String body = answer.answer(query);
                send(exchange, body == null ? 404 : 200, "application/json; charset=utf-8",
                        (body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException | RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** isUpdateFlag "1" with apk_url and ver_change when a newer version is held for the package and channel. */
    static String checkUpdate(Map<String, String> q) throws IOException, JSONException {
        JSONArray versions = new JSONArray(read("versions.json"));
        JSONObject newest = null;
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (v.getString("packName").equals(q.get("packName")) && v.getString("channelID").equals(q.get("channelID"))
                    && (newest == null || v.getInt("versionCode") > newest.getInt("versionCode"))) {
                newest = v;
            }
        }
        int asked = q.get("versionCode") == null ? 0 : Integer.parseInt(q.get("versionCode"));
        JSONObject answer = new JSONObject().put("isUpdateFlag", "0").put("apk_url", "").put("ver_change", "");
        if (newest != null && newest.getInt("versionCode") > asked) {
            answer.put("isUpdateFlag", "1").put("ver_change", newest.getString("ver_change"))
                    .put("apk_url", "http://www.launcher-hub.example/download/" + newest.getString("apk"));
        }
        return answer.toString();
    }

    /** The type's data for the channel; the "data" type also carries the notices after syncToken. */
    static String dataUpdate(Map<String, String> q) throws IOException, JSONException {
        JSONObject data = new JSONObject(read("data.json")).optJSONObject(q.get("type"));
        if (data == null) {
            return null;
        }
        data.put("channelID", q.get("channelID"));
        if ("data".equals(q.get("type"))) {
            String token = q.get("syncToken");
            long after = token == null || token.isEmpty() ? 0 : Long.parseLong(token);
            JSONArray all = new JSONArray(read("notices.json"));
            JSONArray notices = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getLong("bID") > after) {
                    notices.put(all.getJSONObject(i));
                }
            }
            data.put("notices", notices);
        }
        return data.toString();
    }

    /** Keeps the posted log as uploads/<clientID>/<name>. */
    static String uploadLog(Map<String, String> q) throws IOException, JSONException {
        String client = q.get("clientID");
        String name = q.get("name");
        if (client == null || name == null || client.contains("/") || name.contains("/")) {
            return null;
        }
        File file = new File(RECEIVED, "uploads/" + client + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), q.get("body").getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("status", "ok").put("name", name).toString();
    }

    /** /images/<name>.png: a plain placeholder, one colour picked from the name. */
    static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** The App Hub's apps for the locale asked (apphub.json "hub", by locale or its language), with their URLs. */
    static String appHub(Map<String, String> q) throws IOException, JSONException {
        JSONObject hub = forLocale(new JSONObject(read("apphub.json")).getJSONObject("hub"), q.get("locale"));
        if (hub == null || q.get("clientID") == null) {
            return null;
        }
        return hub.put("status", "ok").put("apps", withUrls(hub.getJSONArray("apps"), null)).toString();
    }

    /** The updates held for packName on its channel; "error" unless secretKey is the MD5 of packName and the seed. */
    static String appUpdateInfo(Map<String, String> q) throws IOException, JSONException {
        JSONObject data = new JSONObject(read("apphub.json"));
        String pack = q.get("packName");
        if (pack == null || !md5(pack + "<SECRET_KEY_SEED>").equals(q.get("secretKey"))) {
            return new JSONObject().put("status", "error").toString();
        }
        JSONObject hub = forLocale(data.getJSONObject("hub"), q.get("locale"));
        JSONArray held = data.getJSONObject("updates").optJSONArray(pack);
        return new JSONObject().put("status", "ok").put("title", hub == null ? "" : hub.getString("title"))
                .put("summary", hub == null ? "" : hub.getString("summary"))
                .put("apps", withUrls(held == null ? new JSONArray() : held, q.get("channelID"))).toString();
    }

    private static JSONObject forLocale(JSONObject byLocale, String locale) {
        String asked = locale == null ? "" : locale;
        JSONObject found = byLocale.optJSONObject(asked);
        return found != null ? found : byLocale.optJSONObject(asked.split("_")[0]);
    }

    /** The apps (of the channel, when given) with iconUrl and downloadUrl on this server. */
    private static JSONArray withUrls(JSONArray apps, String channel) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = new JSONObject(apps.getJSONObject(i).toString());
            if (channel == null || channel.equals(app.getString("channelId"))) {
                app.put("iconUrl", "http://m.launcher-hub.example/images/" + app.remove("icon"));
                app.put("downloadUrl", "http://m.launcher-hub.example/apphub/apk/" + app.getString("packageName") + ".apk");
                out.put(app);
            }
        }
        return out;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** /apphub/apk/<package>.apk: a small zip made for the package (48 KB, so a download reports progress). */
    static void hubApk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apphub/apk/".length());
        if (!name.endsWith(".apk") || name.contains("/")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("package.txt"));
            byte[] line = (name.substring(0, name.length() - 4) + "\n").getBytes(StandardCharsets.UTF_8);
            for (int n = 0; n < 48 * 1024; n += line.length) {
                zip.write(line);
            }
        }
        send(exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    /**
     * The APK installer's files from apk-installer.json: apps-list-v1.0-<language>.json (the language's
     * list), filter-v1.0-<channel>.json (the channel's filter) and apps/<package>.apk, a zip whose
     * AndroidManifest.xml names the listed package and whose classes.dex has the listed size.
     */
    static void apkInstaller(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/apk-installer/".length());
        Matcher m = Pattern.compile("apps-list-v1\\.0-(.+)\\.json|filter-v1\\.0-(.+)\\.json|apps/(.+)\\.apk").matcher(name);
        try {
            JSONObject data = new JSONObject(read("apk-installer.json"));
            Object answer = !m.matches() ? null : m.group(1) != null ? data.getJSONObject("lists").opt(m.group(1))
                    : m.group(2) != null ? data.getJSONObject("filters").opt(m.group(2)) : apk(data, m.group(3));
            if (answer instanceof byte[]) {
                send(exchange, 200, "application/vnd.android.package-archive", (byte[]) answer);
            } else {
                send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The .apk of the listed package, null when no list holds it. */
    static byte[] apk(JSONObject data, String pkg) throws IOException, JSONException {
        JSONObject lists = data.getJSONObject("lists");
        for (Iterator<String> languages = lists.keys(); languages.hasNext(); ) {
            JSONArray apps = lists.getJSONArray(languages.next());
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (app.getString("package").equals(pkg)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(out)) {
                        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                        zip.write(("<manifest package=\"" + pkg + "\" versionCode=\"" + app.getInt("versionCode")
                                + "\" />").getBytes(StandardCharsets.UTF_8));
                        byte[] dex = new byte[app.getInt("size")];
                        new Random(pkg.hashCode()).nextBytes(dex);
                        zip.putNextEntry(new ZipEntry("classes.dex"));
                        zip.write(dex);
                    }
                    return out.toByteArray();
                }
            }
        }
        return null;
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        String raw = uri.getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
