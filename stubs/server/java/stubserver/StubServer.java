// Stand-in for the app's backend, which can't be had here: a small in-memory HTTP server on the JDK's
// com.sun.net.httpserver that answers every ApiServices path (see Api.java), the Qiniu-style upload
// endpoint, and the placeholder images, pages, media and APK that its answers point at.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in backend. Binds 127.0.0.1 only; all state is in memory and dies with stop().
 *
 * <pre>
 * StubServer s = StubServer.start(0);      // 0 = a free port
 * s.port(); s.baseUrl();                   // "http://127.0.0.1:PORT"
 * s.stop();
 *
 * Looking into state (all return copies):
 *   String lastCode(String phone)          last SMS code send_code issued for the phone, or null
 *                                          (login consumes it: null again after a successful login)
 *   List&lt;JsonObject&gt; requests(String path) decoded params JSON received on an ApiServices path, oldest
 *                                          first ("/copd-app/login.htm"; the leading "/" may be left off)
 *   List&lt;JsonObject&gt; stored(String kind)   "users", "posts" (with "_replies"), "records" (synced SLD records),
 *                                          "devices", "deviceStatus", "orders", "advice", "submitErrors",
 *                                          "deviceErrors"; keys starting with "_" are internal (e.g. _userId)
 *   byte[] uploaded(String key)            bytes stored by the upload endpoint, or null
 * Acting as the other side:
 *   void addDoctorReply(String postId, String text)  the doctor replies (an unread "new reply")
 *   void setPaid(String payId)             a thank order becomes paid (by default orders stay unpaid)
 *   String addDoctorPost(String phone, String contentType, String... keyValues)  the doctor posts to the
 *                                          user's room: a video (7) or CAT (8) request, open until the app
 *                                          sends it, or a shared lesson (6: lessionUrl, lessionVideoTitle…) or
 *                                          article (9: wikiUrl, wikiTitle…); returns the post id
 *   void holdApplications(boolean hold)    new doctor applications stay pending (applyStatus 0), not approved
 *   void answerApplication(String phone, boolean approve)  the doctor approves (1) or refuses (2) one
 *   void setThanksOpen(String doctorId, boolean open)  a doctor closes thanks (a post's tipButton "0")
 * Encoding like the app (for tests posting by hand):
 *   static String encodeParams(String json) / static String decodeParams(String params)
 * </pre>
 *
 * HTTP: every ApiServices path is POST form "params=&lt;Base64(AES/CBC(json))&gt;" answering JSON with errorCode
 * (0 ok; 216 no session; 1000 bad params; 1001 missing field; 1002 bad value; 1003 wrong SMS code; 1004 not
 * found; 4219/3080/4263/4223 as the app expects). POST / or /upload (multipart: token, key, file) stores a file,
 * GET /files/KEY serves it. GET /img/NAME.png, /page/NAME.html, /media/NAME, /apk/NAME are placeholders;
 * GET /asthma-app/html/video_view.htm?id=ID is the lesson's page.
 * main(args): port (default 8080) [public base URL to put in answers, e.g. http://10.0.2.2:8080]; it prints
 * each SMS code issued, since a person needs it to log in.
 *
 * Behaviour worth knowing in tests: the session is keyed by appId (login binds, login_out ends). isFirst is "1"
 * on a phone's first login only. post_msg_list contentType "0" = all the user's posts, "3" = videos
 * (upload_med_video), "11" = assessments (save_act, contentType 10 and 11), newest first, 10 a page.
 * Doctor replies stay unread (new_reply_count/list) until update_notify_to_read. applyStatus is "0" pending,
 * "1" bound, "2" refused (may apply again), "3" none. wiki_share counts on the appId's last wiki_detail; video_lession_zan/share count on an optional
 * "lessionId", else on the first lesson. A paid order (setPaid) adds a thank row to its post's replies.
 */
public final class StubServer {
    static final byte[] KEY = "YOUR_16_BYTE_KEY".getBytes(StandardCharsets.UTF_8);

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final JsonObject data;
    private final String publicUrl;
    private final Map<String, byte[]> files = new HashMap<>();
    private volatile boolean verbose;

    private StubServer(int port, String publicUrl) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IOException("stubserver/data.json is not on the classpath");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        this.publicUrl = publicUrl != null ? publicUrl : "http://127.0.0.1:" + http.getAddress().getPort();
        api = new Api(data, this);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = new StubServer(port, args.length > 1 ? args[1] : null);
        s.verbose = true;
        System.out.println("stub server on " + s.baseUrl() + " (answers point at " + s.publicUrl + ")");
        Thread.currentThread().join();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    String publicUrl() { return publicUrl; }

    /** Prints only when run from main (e.g. the SMS codes, which a person needs to log in). */
    void log(String line) { if (verbose) System.out.println(line); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- accessors for tests ----

    public synchronized String lastCode(String phone) { return api.codes.get(phone); }

    public synchronized List<JsonObject> requests(String path) {
        List<JsonObject> l = api.requests.get(path.startsWith("/") ? path : "/" + path);
        return copies(l == null ? Collections.<JsonObject>emptyList() : l);
    }

    public synchronized List<JsonObject> stored(String kind) {
        List<JsonObject> out = new ArrayList<>();
        switch (kind) {
            case "users": out.addAll(api.users.values()); break;
            case "posts": out.addAll(api.posts.values()); break;
            case "orders": out.addAll(api.orders.values()); break;
            case "records": case "devices": case "deviceStatus":
                for (JsonObject u : api.users.values()) {
                    JsonElement e = u.get("_" + kind);
                    List<JsonElement> items = new ArrayList<>();
                    if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) items.add(x);
                    else for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) items.add(x.getValue());
                    for (JsonElement x : items) {
                        JsonObject o = x.getAsJsonObject().deepCopy();
                        o.addProperty("_userId", Api.str(u, "userId"));
                        out.add(o);
                    }
                }
                break;
            default:
                List<JsonObject> l = api.lists.get(kind);
                if (l != null) out.addAll(l);
        }
        return copies(out);
    }

    public synchronized byte[] uploaded(String key) {
        byte[] b = files.get(key);
        return b == null ? null : b.clone();
    }

    public synchronized void addDoctorReply(String postId, String text) { api.addDoctorReply(postId, text); }

    public synchronized void setPaid(String payId) { api.setPaid(payId); }

    public synchronized String addDoctorPost(String phone, String contentType, String... keyValues) {
        return api.addDoctorPost(phone, contentType, keyValues);
    }

    public synchronized void holdApplications(boolean hold) { api.holdApplications = hold; }

    public synchronized void answerApplication(String phone, boolean approve) { api.answerApplication(phone, approve); }

    public synchronized void setThanksOpen(String doctorId, boolean open) { api.setThanksOpen(doctorId, open); }

    private static List<JsonObject> copies(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) out.add(o.deepCopy());
        return out;
    }

    // ---- the params codec (as ApiRequestBuilder/AesCipher do it) ----

    public static String encodeParams(String json) {
        try {
            return Base64.getMimeEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Form-decoded value → JSON text; throws on anything that isn't the app's encoding. */
    public static String decodeParams(String params) throws Exception {
        String b64 = params.replace(' ', '+').replaceAll("\\s", "");   // a raw '+' may arrive form-decoded as ' '
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        return c;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if ("POST".equals(method) && api.routes.containsKey(path)) {
                send(ex, 200, "application/json; charset=utf-8", apiCall(path, body).toString().getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && (path.equals("/") || path.equals("/upload"))) {
                upload(ex, body);
            } else if ("GET".equals(method)) {
                get(ex, path);
            } else {
                sendError(ex, 404, "no such endpoint: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JsonObject apiCall(String path, byte[] body) {
        String params = form(new String(body, StandardCharsets.UTF_8)).get("params");
        if (params == null) return Api.error(Api.BAD_PARAMS, "缺少参数: params");
        JsonObject json;
        try {
            json = JsonParser.parseString(decodeParams(params)).getAsJsonObject();
        } catch (Exception e) {
            return Api.error(Api.BAD_PARAMS, "参数无法解密: " + e.getClass().getSimpleName());
        }
        synchronized (this) {
            return api.call(path, json);
        }
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = type != null && type.startsWith("multipart/form-data") ? multipart(body, type) : new HashMap<>();
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8).trim() : null;
        byte[] file = parts.get("file");
        synchronized (this) {
            if (!api.validToken(token)) { sendError(ex, 401, "invalid upload token"); return; }
            if (file == null) { sendError(ex, 400, "file is required"); return; }
            String hash = etag(file);
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
            // Any key, whether sent or taken from the hash, is stored here over an earlier file
            // under that key without a check, unlike Qiniu's form upload, which answers 614 (file
            // exists) for a key already in the bucket unless the upload token's scope names that
            // key.
            files.put(key, file);
            JsonObject o = Api.put(new JsonObject(), "key", key, "hash", hash);
            send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        if (path.startsWith("/files/")) {
            byte[] b = uploaded(name);
            if (b == null) sendError(ex, 404, "no such file: " + name);
            else send(ex, 200, contentType(name), b);
        } else if (path.startsWith("/img/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name));
        } else if (path.startsWith("/page/") && name.endsWith(".html") || path.equals("/asthma-app/html/video_view.htm")) {
            // a named page, or the banner lesson page (?id=LESSON)
            String html = page(path.startsWith("/page/") ? name.substring(0, name.length() - 5)
                    : "lesson-" + form(String.valueOf(ex.getRequestURI().getRawQuery())).get("id"));
            if (html == null) sendError(ex, 404, "no such page: " + name);
            else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/")) {
            // an ISO-BMFF "ftyp" box only: a placeholder, not a playable video
            byte[] b = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            send(ex, 200, "video/mp4", b);
        } else if (path.startsWith("/apk/")) {
            send(ex, 200, "application/vnd.android.package-archive", apk(name));
        } else {
            sendError(ex, 404, "not found: " + path);
        }
    }

    /** A page named by the answers: wiki-ID, lesson-ID, or an entry of data.json "pages". */
    private String page(String name) {
        JsonObject p = data.getAsJsonObject("pages").getAsJsonObject(name);
        String title = Api.str(p, "title"), body = Api.str(p, "body"), video = "";
        for (JsonElement e : data.getAsJsonArray("wikis")) {
            JsonObject w = e.getAsJsonObject();
            if (name.equals("wiki-" + Api.str(w, "wikiId"))) { title = Api.str(w, "title"); body = Api.str(w, "body"); }
        }
        for (JsonElement e : data.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (name.equals("lesson-" + Api.str(l, "id"))) {
                title = Api.str(l, "videoTitle");
                body = Api.str(l, "videoDesc");
                video = "<video controls src=\"" + publicUrl + Api.str(l, "videoUrl") + "\"></video>";
            }
        }
        if (title == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + video + "<p>" + esc(body) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 64×64 solid PNG whose colour comes from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A zip with one text entry: stands for the newest APK, not an installable build. */
    private byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stub.txt"));
            JsonObject v = data.getAsJsonObject("appVersion");
            zip.write(("placeholder " + name + " version " + Api.str(v, "ve") + " (" + Api.str(v, "cd") + ")\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** Qiniu's etag: urlsafe Base64 of 0x16+sha1(data), or of 0x96+sha1(sha1 of each 4 MiB block). */
    static String etag(byte[] b) {
        try {
            int block = 4 << 20;
            byte[] out;
            if (b.length <= block) {
                out = concat(new byte[]{0x16}, MessageDigest.getInstance("SHA-1").digest(b));
            } else {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 0; i < b.length; i += block) {
                    all.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(b, i, Math.min(b.length, i + block))));
                }
                out = concat(new byte[]{(byte) 0x96}, MessageDigest.getInstance("SHA-1").digest(all.toByteArray()));
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is left out; a missing params field is answered as such
            }
        }
        return m;
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            int headerEnd = indexOf(body, crlf2, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            Matcher nm = namePattern.matcher(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
            int end = next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
            if (nm.find()) parts.put(nm.group(1), Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendError(HttpExchange ex, int status, String msg) throws IOException {
        send(ex, status, "application/json; charset=utf-8",
                Api.put(new JsonObject(), "error", msg).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
