package boxserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server that answers every
 * path the app calls, computing each reply from the request and from box-data.json beside it.
 * Run it with main (port 8089 by default, the app's api_base_url); tests start it in-process.
 */
public class BoxServer {
    public static final int DEFAULT_PORT = 8089;

    /**
     * Answers one path: a JsonElement is sent as JSON, a String as text (HTML when it starts
     * with '<'), a byte[] as a file.
     */
    public interface Route {
        Object handle(Call call) throws IOException;
    }

    /** One request: its path, its query, its JSON body ({} when empty) and its token header. */
    public static class Call {
        public final String path;
        public final String query;
        public final JsonObject body;
        public final String token;

        Call(String path, String query, JsonObject body, String token) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
        }

        public String string(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
        }

        public int integer(String key, int fallback) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsInt() : fallback;
        }
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    public BoxServer(int port) throws IOException {
        InputStream in = BoxServer.class.getResourceAsStream("/box-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AppRoutes.register(this);
        AdRoutes.register(this);
        PayRoutes.register(this);
        ResourceRoutes.register(this);
        StarterRoutes.register(this);
        AccountRoutes.register(this);
    }

    public static void main(String[] args) throws IOException {
        BoxServer server = new BoxServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("box server on " + server.baseUrl());
    }

    public BoxServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The section of box-data.json under key; a route or a test may change it. */
    public JsonObject data(String key) {
        return data.getAsJsonObject(key);
    }

    /** Paths ending in "/" answer every path below them. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JsonObject reply(int rc, String msg, JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rc", rc);
        reply.addProperty("msg", msg);
        if (payload != null) {
            reply.add("data", payload);
        }
        return reply;
    }

    public static JsonObject ok(JsonElement payload) {
        return reply(0, "ok", payload);
    }

    private Route find(String path) {
        Route route = routes.get(path);
        for (int cut = path.lastIndexOf('/'); route == null && cut >= 0; cut = path.lastIndexOf('/', cut - 1)) {
            route = routes.get(path.substring(0, cut + 1));
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = find(path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            String token = exchange.getRequestHeaders().getFirst("token");
            Object answer = route.handle(new Call(path, exchange.getRequestURI().getQuery(),
                    body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), token == null ? "" : token));
            if (answer instanceof byte[]) {
                sendFile(exchange, (byte[]) answer);
            } else if (answer instanceof String) {
                String page = (String) answer;
                send(exchange, 200, page.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
                        page.getBytes(StandardCharsets.UTF_8));
            } else if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        new Gson().toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A file, or with "Range: bytes=N-" its bytes from N on (206). */
    private static void sendFile(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        if (from == 0 || from >= bytes.length) {
            send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(bytes, from, bytes.length));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
