package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the exam server the app talks to: the HTTP endpoints of
 * UserLogin.aspx, HandScore.aspx, ExamInfoShow.aspx, ATE_*.aspx, SskApi.ashx,
 * ExamInfoShowApi.ashx and EQuesExamApp.ashx, answered from a seed file and what the app sends,
 * plus the station socket (Relay). It binds 127.0.0.1 only.
 * <p>
 * Start: {@code java stubs.server.ExamServer <port> <seed.json> [socketPort]}; in a test
 * {@code ExamServer.start(0, seed)} and {@code stop()}. The socket port (free when not given) reaches
 * the app as the login's SocketIP.
 */
public class ExamServer {
    final Store store;
    final Relay relay;
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Map<String, Api.Handler> routes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    ExamServer(int port, Path seed, int socketPort) throws IOException {
        store = new Store(seed);
        relay = new Relay(socketPort);
        new Api(store, relay).register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        http.start();
    }

    public static ExamServer start(int port, Path seed) throws IOException {
        return new ExamServer(port, seed, 0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return relay.port();
    }

    public void stop() {
        http.stop(0);
        relay.stop();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ExamServer <port> <seed.json> [socketPort]");
            System.exit(2);
        }
        ExamServer server = new ExamServer(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("exam server on http://127.0.0.1:" + server.port() + ", socket 127.0.0.1:" + server.socketPort()
                + ", unit " + server.store.unitCode);
    }

    /** What a handler gets: the merged, case-insensitive parameters and the uploaded files. */
    static final class Req {
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        byte[] file(String key) {
            byte[] b = files.get(key);
            return b == null || b.length == 0 ? null : b;
        }
    }

    /** Route by ".../File.aspx/Method", or by "File.ashx" plus its action; anything else is a static file. */
    void dispatch(HttpExchange x) throws IOException {
        try {
            Req r = parse(x);
            String path = x.getRequestURI().getPath().trim();
            String[] parts = path.split("/");
            String last = parts.length > 0 ? parts[parts.length - 1] : "";
            String key = last.toLowerCase().endsWith(".ashx") ? last + "/" + r.s("action")
                    : parts.length > 1 ? parts[parts.length - 2] + "/" + last : last;
            Api.Handler h = routes.get(key);
            Object answer;
            synchronized (store) {
                if (h == null) {
                    answer = store.images.get(path);
                } else if (!r.s("token").isEmpty() && !store.tokens.containsKey(r.s("token"))) {
                    JsonObject expired = Api.obj("result", "-99", "msg", "用户登录已过期，请重新登录", "message", "用户登录已过期，请重新登录");
                    answer = key.endsWith("SearchRemarkInfo") ? Api.arr(expired) : expired;
                } else {
                    answer = h.handle(r);
                }
            }
            if (answer instanceof JsonElement) {
                send(x, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(x, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                String type = store.fileTypes.getOrDefault(path, "");
                send(x, 200, type.isEmpty() ? imageType((byte[]) answer) : type, (byte[]) answer);
            } else {
                send(x, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String imageType(byte[] b) {
        return b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
        x.close();
    }

    /** Headers token/action/U_ID, then the query string, then the body (urlencoded, multipart or JSON). */
    static Req parse(HttpExchange x) throws IOException {
        Req r = new Req();
        for (String h : new String[]{"token", "action", "U_ID"}) {
            String v = x.getRequestHeaders().getFirst(h);
            if (v != null) r.p.put(h, v);
        }
        form(x.getRequestURI().getRawQuery(), r);
        byte[] body = x.getRequestBody().readAllBytes();
        String type = x.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else if (text.startsWith("{")) {
            JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e ->
                    r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else {
            form(text, r);
        }
        return r;
    }

    static void form(String raw, Req r) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] b, String boundary, Req r) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, dash, 0);
        while (at >= 0) {
            int start = at + dash.length + 2;
            int next = indexOf(b, dash, start);
            int head = indexOf(b, blank, start);
            if (next < 0 || head < 0 || head > next) return;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
            String name = attribute(headers, "name"), file = attribute(headers, "filename");
            if (name != null && file != null) r.files.put(name, data);
            else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
