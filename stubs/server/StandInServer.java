/*
 * Stand-in for the app's backend server (the gateway in front of its "...DubboService" services, and
 * the update host). The real server cannot be had; this one runs on 127.0.0.1 for the tests and the
 * start command. This file is the transport: it reads the request (GET query or POST JSON body),
 * checks the signature the way HttpSign makes it, hands the call to Backend (state and endpoints,
 * seeded from data.json beside it), wraps the module in the envelope that BaseGatewayResponse reads,
 * serves the image files the data names and the plain pages beside it (mobilehtml/, the FAQ), and
 * prints one line per request with what it answered.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInServer {

    /** Path of the update check (API.GET_UPDATE names it on its own host, updates.example). */
    static final String UPDATE_PATH = "/appVersionManage/getAppVersionManageByMobileAndAppType";
    /** Default parameters every JsonRequest carries; left out of the log line to keep it readable. */
    private static final List<String> QUIET = Arrays.asList("appKey", "tqmobile", "android_appversion", "requestId", "apiVersion");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Backend backend;

    private StandInServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort();
        this.backend = backend;
        backend.base = base;
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port) {
        File data = new File(System.getProperty("standin.data", "stubs/server/data.json"));
        try {
            Backend backend = new Backend(data);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            final StandInServer server = new StandInServer(http, pool, backend);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.setExecutor(pool);
            http.start();
            log("started at " + server.base + " with " + data.getPath());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last validate (SMS) code the server made for this mobile, or null. */
    public String lastCode(String mobile) {
        return backend.lastCode(mobile);
    }

    /** A copy of one table of the server's state (e.g. "clues", "users", "comments"), as JSON. */
    public String table(String name) {
        return backend.table(name);
    }

    /** Adds a row, written as in data.json (dates such as "now-1d" too), to one table of the server's state. */
    public void insert(String table, String json) {
        backend.insert(table, json);
    }

    /** Deletes the row whose key has this value from one table of the server's state, as the server deletes (delState 1). */
    public void remove(String table, String key, String value) {
        backend.remove(table, key, value);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/") || path.startsWith("/uploads/") || path.startsWith("/files/") || path.startsWith("/mobilehtml/")) {
                byte[] file = backend.file(path.substring(1));
                log(method + " " + path + " -> " + (file == null ? "404" : "200 " + file.length + " bytes"));
                send(ex, file == null ? 404 : 200, path.endsWith(".png") ? "image/png"
                        : path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream",
                        file == null ? new byte[0] : file);
                return;
            }
            TreeMap<String, String> params = new TreeMap<String, String>();
            JsonObject body = null;
            String signText = null;
            String sign = null;
            if ("POST".equals(method)) {
                String text = new String(readAll(ex.getRequestBody()), "UTF-8");
                JsonElement parsed = text.trim().length() == 0 ? new JsonObject() : JsonParser.parseString(text);
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                sign = ex.getRequestHeaders().getFirst("sign");
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    if (e.getValue().isJsonPrimitive() && !"sign".equals(e.getKey())) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
                if (sign != null) {
                    // object parameters: the signature covers the body text as sent
                    signText = text;
                } else if (body.has("sign")) {
                    sign = body.get("sign").getAsString();
                    signText = join(params);
                }
            } else {
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) {
                    int at = raw.startsWith("sign=") ? 0 : raw.lastIndexOf("&sign=");
                    String signed = raw;
                    if (at >= 0) {
                        sign = raw.substring(at == 0 ? 5 : at + 6);
                        signed = at == 0 ? "" : raw.substring(0, at);
                        signText = decode(signed);
                    }
                    for (String pair : signed.split("&")) {
                        int eq = pair.indexOf('=');
                        if (pair.length() > 0) {
                            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                        }
                    }
                }
            }
            String sid = ex.getRequestHeaders().getFirst("sid");
            String answer;
            if (path.equals(UPDATE_PATH)) {
                // the update check is not signed and has no envelope
                answer = rewrite(backend.update(params)).toString();
            } else if (path.startsWith("/api/clue/")) {
                answer = api(path.substring("/api/clue/".length()), params, body, sid, sign, signText).toString();
            } else {
                log(method + " " + path + " -> 404");
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
                return;
            }
            log(method + " " + path + " " + loggable(params, body) + (sid != null ? " sid=" + sid : "") + " -> " + shorten(answer, 400));
            send(ex, 200, "application/json; charset=UTF-8", answer.getBytes("UTF-8"));
        } catch (RuntimeException e) {
            log(method + " " + path + " -> 500 " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** The gateway: signature, then the service call, wrapped in the two envelopes. */
    private JsonObject api(String op, TreeMap<String, String> params, JsonObject body, String sid, String sign, String signText) {
        JsonObject out = new JsonObject();
        if (sign == null || signText == null || !sign.equals(Backend.md5(signText))) {
            return gatewayError(GatewayCode.SIGN, "鉴权错误");
        }
        JsonObject inner = new JsonObject();
        try {
            JsonElement module = backend.call(op, new Backend.Req(op, params, body, sid));
            inner.addProperty("success", true);
            inner.addProperty("errorCode", "");
            inner.addProperty("errorMessage", "");
            inner.add("module", module == null ? JsonNull.INSTANCE : rewrite(module));
        } catch (Backend.Fail f) {
            if (f.gateway) {
                return gatewayError(f.code, f.getMessage());
            }
            inner.addProperty("success", false);
            inner.addProperty("errorCode", f.code);
            inner.addProperty("errorMessage", f.getMessage());
            inner.add("module", JsonNull.INSTANCE);
        }
        out.addProperty("success", true);
        out.add("response", inner);
        return out;
    }

    /** Gateway error codes the app knows (GatewayError). */
    static final class GatewayCode {
        static final String SIGN = "002";
        static final String NO_SERVICE = "004";
        static final String PARAM_LACK = "103";
    }

    private static JsonObject gatewayError(String code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMsg", msg);
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.add("errorInfo", error);
        return out;
    }

    /** Server-relative file paths of the data ("images/...", "uploads/...", "files/...") become URLs of this server. */
    private JsonElement rewrite(JsonElement e) {
        JsonElement copy = e.deepCopy();
        rewriteInPlace(copy);
        return copy;
    }

    private void rewriteInPlace(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && Backend.isFilePath(v.getAsString())) {
                    entry.setValue(new JsonPrimitive(base + "/" + v.getAsString()));
                } else {
                    rewriteInPlace(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                JsonElement v = e.getAsJsonArray().get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && Backend.isFilePath(v.getAsString())) {
                    e.getAsJsonArray().set(i, new JsonPrimitive(base + "/" + v.getAsString()));
                } else {
                    rewriteInPlace(v);
                }
            }
        }
    }

    static String join(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** Percent-decoding only: the app does not encode its query, so '+' stays '+'. */
    static String decode(String s) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '%' && i + 2 < s.length()
                        && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    int n = Character.charCount(s.codePointAt(i));
                    out.write(s.substring(i, i + n).getBytes("UTF-8"));
                    i += n - 1;
                }
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String loggable(TreeMap<String, String> params, JsonObject body) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (QUIET.contains(e.getKey()) || ("mobileType".equals(e.getKey()) && "android".equals(e.getValue()))) {
                continue;
            }
            sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append('=').append(shorten(e.getValue(), 60));
        }
        if (body != null) {
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getValue().isJsonPrimitive()) {
                    sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append('=').append(shorten(e.getValue().toString(), 160));
                }
            }
        }
        return sb.append('}').toString();
    }

    private static String shorten(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max) + "…(" + s.length() + " chars)";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
