// Stand-in for the app's backend server, which cannot be had: a small HTTP server on loopback
// (127.0.0.1) that answers every endpoint the app calls, in the app's BaseResponse form
// ({statusCode: 0 on success, resultMsg, resultContent}), working on its own state (Backend), the seed
// catalogue (Catalog) and the resource zips built from it (ResPacks). Also answers the WeChat OAuth
// calls (/sns/...) and takes log uploads (/upload/...). Start it in-process with StubServer.start(0),
// or from the command line: java stubserver.StubServer <port>.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** The header that carries the security token of GET /misc/upload/token on an upload. */
    public static final String UPLOAD_TOKEN_HEADER = "x-oss-security-token";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final ResPacks packs = new ResPacks();
    private final Backend backend;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        backend = new Backend(new Catalog(base, packs), base);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0: a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code last sent to phone and not yet used, or null. */
    public String smsCode(String phone) {
        synchronized (backend) {
            return backend.smsCode(phone);
        }
    }

    /** Pays an unpaid order (the payment provider's word, which only a test gives): credits its coins. */
    public void markPaid(String tradeNo) {
        synchronized (backend) {
            backend.markPaid(tradeNo);
        }
    }

    /** Publishes a new app version (the publisher's word, which only a test gives): the version check offers it. */
    public void releaseVersion(int versionCode, String versionName) {
        synchronized (backend) {
            backend.releaseVersion(versionCode, versionName);
        }
    }

    /** 1 unpaid, 2 paid, 3 failed; -1 when there is no such order. */
    public int orderStatus(String tradeNo) {
        synchronized (backend) {
            Backend.Order o = backend.orders.get(tradeNo);
            return o == null ? -1 : o.status;
        }
    }

    /** A WeChat OAuth code (what the WeChat app would return) for the WeChat user of that nickname. */
    public String wxAuthCode(String nickname) {
        synchronized (backend) {
            return backend.wxAuthCode(nickname);
        }
    }

    /** The uid of the user who logged in with phone, or null. */
    public String uidOfPhone(String phone) {
        synchronized (backend) {
            for (Backend.User u : backend.users.values()) if (phone.equals(u.phone)) return u.uid;
            return null;
        }
    }

    public int coins(String uid) {
        synchronized (backend) {
            return user(uid).coins;
        }
    }

    public void addCoins(String uid, int amount) {
        synchronized (backend) {
            user(uid).coins += amount;
        }
    }

    /** The bytes uploaded under key (e.g. androidLogs/10001/log_1700000000000.zip), or null. */
    public byte[] uploaded(String key) {
        synchronized (backend) {
            return backend.uploads.get(key);
        }
    }

    /** The JSON bodies posted to /user/common/clientReport, oldest first. */
    public List<String> clientReports() {
        synchronized (backend) {
            List<String> out = new ArrayList<>();
            for (JsonObject o : backend.clientReports) out.add(o.toString());
            return out;
        }
    }

    private Backend.User user(String uid) {
        Backend.User u = backend.users.get(uid);
        if (u == null) throw new IllegalArgumentException("no such user: " + uid);
        return u;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/res/")) {
                byte[] bytes = "GET".equals(method) || "HEAD".equals(method) ? packs.get(path) : null;
                if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), bytes);
                return;
            }
            if (path.startsWith("/upload/")) {
                upload(ex, method, path.substring("/upload/".length()), body);
                return;
            }
            boolean wechat = path.startsWith("/sns/");
            int status = 200;
            JsonElement out;
            try {
                JsonElement content;
                synchronized (backend) {
                    content = backend.handle(method, path, request(ex, body));
                }
                out = wechat ? content : baseResponse(0, "success", content);
            } catch (Backend.ApiError e) {
                status = e.http;
                System.err.println("[stub-server] " + method + " " + path + " -> " + e.code + " " + e.getMessage());
                JsonObject err = new JsonObject();
                err.addProperty("errcode", e.code);
                err.addProperty("errmsg", e.getMessage());
                out = wechat ? err : baseResponse(e.code, e.getMessage(), null);
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(baseResponse(500, "server error: " + e, null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex, String method, String key, byte[] body) throws IOException {
        if ("GET".equals(method)) {
            byte[] bytes = uploaded(key);
            if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/octet-stream", bytes);
            return;
        }
        boolean stored;
        synchronized (backend) {
            stored = backend.storeUpload(ex.getRequestHeaders().getFirst(UPLOAD_TOKEN_HEADER), key, body);
        }
        JsonObject content = new JsonObject();
        content.addProperty("url", base + "/upload/" + key);
        JsonObject out = stored ? baseResponse(0, "success", content) : baseResponse(10403, "上传凭证无效或已过期", null);
        send(ex, stored ? 200 : 403, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static Backend.Req request(HttpExchange ex, byte[] body) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return new Backend.Req() {
            private JsonObject json;

            public String q(String name) {
                return query.get(name);
            }

            public JsonObject body() {
                if (json == null) {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    try {
                        json = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                    } catch (RuntimeException e) {
                        throw Backend.fail(10001, "请求体不是JSON对象");
                    }
                }
                return json;
            }

            public String header(String name) {
                return ex.getRequestHeaders().getFirst(name);
            }
        };
    }

    private static JsonObject baseResponse(int code, String msg, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("resultMsg", msg);
        // a refusal also carries the message to show the user
        if (code != 0) o.addProperty("errorMsg", msg);
        o.add("resultContent", content);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
    }

    private static String contentType(String path) {
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** java stubserver.StubServer [port]: starts the server and prints its base URL. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}
