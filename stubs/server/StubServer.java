// Stand-in for the app's PHP server: an HTTP server on 127.0.0.1 (JDK HttpServer) that answers
// every RestAPIService endpoint, the SMS service (sms.php) and the trace cloud (trace.php) from
// the in-memory Store seeded from seed.json (system property "ccbike.seed"). Run it with
// `java server.StubServer [port]` (0 = a free port) or in-process with StubServer.start(port).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves each request on a daemon thread from a cached pool. handle merges the query string and
 * then the body (a urlencoded form, or the plain parts of a multipart body) into one form map, so
 * a body key overwrites the same query key. It then routes on the path: the APK and uploaded files
 * are sent as raw bytes, and the PHP endpoints go to the matching Store method, whose map is sent
 * back as JSON. An unknown path gives 404, and a RuntimeException gives 500, each with a
 * Store.fail body. While answering is false, each exchange is closed without any reply. reset
 * replaces the volatile store as a whole with a freshly seeded one, and lastFeedback locks on that
 * store while it reads.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Store store;
    private final byte[] apk;
    private volatile boolean answering = true;
    private volatile boolean chunkedDownload;

    private StubServer(int port) throws IOException {
        store = seeded();
        apk = makeApk(store.versionName);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        store.baseUrl = getBaseUrl();
    }

    private static Store seeded() throws IOException {
        String seedPath = System.getProperty("ccbike.seed", "stubs/server/seed.json");
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(seed).getAsJsonObject());
    }

    /** Test hook: back to the seed, forgetting what the runs changed (rides, reservations, packets). */
    public void reset() throws IOException {
        Store fresh = seeded();
        fresh.baseUrl = getBaseUrl();
        store = fresh;
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening on " + s.getBaseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the latest app version the server reports (user/version). */
    public void setLatestVersion(String versionName) {
        store.versionName = versionName;
    }

    /** Test hook: false drops every request unanswered, as when the network is down. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Test hook: true sends the APK chunked, without a Content-Length, as a streaming server does. */
    public void setChunkedDownload(boolean chunked) {
        this.chunkedDownload = chunked;
    }

    /** Test hook: marks a deposit or recharge order paid (nothing in the API does). */
    public boolean markPaid(String orderNum) {
        return store.markPaid(orderNum);
    }

    /** Test hook: the last feedback form the server stored (user/feedback), or null. */
    public Map<String, Object> lastFeedback() {
        Store s = store;
        synchronized (s) {
            return s.feedbacks.isEmpty() ? null : s.feedbacks.get(s.feedbacks.size() - 1);
        }
    }

    /** A small generated zip standing for the latest APK. */
    private static byte[] makeApk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
            zip.write(("xunyoubike " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!answering) {
            ex.close();
            return;
        }
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> f = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), f);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/")) {
                file = parseMultipart(body, type, f);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), f);
            }
            String token = ex.getRequestHeaders().getFirst("token");
            System.out.println("[stub] " + ex.getRequestMethod() + " /" + path
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            if (path.equals("download/xunyoubike.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk, chunkedDownload);
                return;
            }
            if (path.startsWith("upload/")) {
                byte[] data = store.file(path.substring("upload/".length()));
                send(ex, data == null ? 404 : 200, "image/png", data == null ? new byte[0] : data);
                return;
            }
            Map<String, Object> reply;
            String m = f.get("m");
            switch (path) {
                case "sms.php": reply = store.sms(m, f); break;
                case "trace.php": reply = store.trace(m, f); break;
                case "identity.php": reply = store.upload("identity", file, f, token); break;
                case "closeLock.php": reply = store.upload("closeLock", file, f, token); break;
                case "userFeedback.php": reply = store.upload("feedback", file, f, token); break;
                case "work.php": reply = store.upload("work", file, f, token); break;
                case "xunyoubike.php": reply = store.call(f.get("c") + "/" + m, f, token); break;
                case "soap/huobao.php": reply = store.call("hb/" + m, f, token); break;
                case "wxUnifiedOrder.php": reply = store.call("wx/unified", f, token); break;
                default: reply = null;
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(Store.fail("没有这个接口")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(Store.fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        send(ex, status, type, body, false);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean chunked) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : chunked ? 0 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> f) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            f.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts plain parts into f and returns the bytes of the file part (the first with a filename). */
    private static byte[] parseMultipart(byte[] body, String type, Map<String, String> f) {
        Matcher bm = BOUNDARY.matcher(type);
        if (!bm.find()) return null;
        byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start > body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                Matcher fm = FILENAME.matcher(head);
                Matcher nm = Pattern.compile("name=\"([^\";]*)").matcher(head);
                if (fm.find() || !nm.find()) {
                    if (file == null) file = content;
                } else {
                    f.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
