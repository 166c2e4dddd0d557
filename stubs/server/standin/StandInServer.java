/*
 * Stand-in for the SDK's servers (they can't be had here): one plain local HTTP server on a free
 * port of this machine, used by the tests and the example host. It keeps its state in memory and
 * answers from what it is given. Each part of the SDK registers its endpoints in its own class,
 * listed in ENDPOINTS; a class that is absent is skipped.
 *
 * start() points the SDK at it through the one setting, the system property SETTING.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The one setting: the base URL (scheme://host:port) that every SDK base URL is pointed at. */
    public static final String SETTING = "gamesdk.server";

    /** Endpoint groups, one class per part of the SDK; each has a public no-arg constructor. */
    private static final String[] ENDPOINTS = {
            "standin.CoreEndpoints", "standin.LoginEndpoints", "standin.AccountEndpoints",
            "standin.SecurityEndpoints", "standin.PayEndpoints", "standin.MonitoringEndpoints",
            "standin.ServiceEndpoints", "standin.TradeEndpoints", "standin.CampaignEndpoints",
            "standin.BuildToolsEndpoints", "standin.DownloadEndpoints", "standin.CloudPlayerEndpoints",
    };

    /** What an endpoint group implements. */
    public interface Endpoints {
        void register(StandInServer server);
    }

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The parameters: query, then a JSON object or form body. */
        public Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<>(query);
            String text = text().trim();
            String type = header("Content-Type");
            if (text.startsWith("{")) {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    all.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else if (!text.isEmpty() && (type == null || type.contains("form-urlencoded"))) {
                all.putAll(parseQuery(text));
            }
            return all;
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object body) {
            String text = body instanceof String ? (String) body : GSON.toJson(body);
            return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The SDK's reply shape: {"code":..,"msg":..,"data":..}. */
        public static Reply sdk(int code, String msg, Object data) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", code);
            reply.put("msg", msg);
            reply.put("data", data);
            return json(200, reply);
        }

        public static Reply ok(Object data) {
            return sdk(200, "success", data);
        }

        public static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** Every request received, oldest first, for tests to read back (safe to iterate while requests arrive). */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** Shared in-memory state of the endpoint groups. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
    }

    /** Starts a server on a free port and points the SDK at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        for (String name : ENDPOINTS) {
            try {
                Class<?> type = Class.forName(name);
                ((Endpoints) type.getDeclaredConstructor().newInstance()).register(server);
            } catch (ClassNotFoundException absent) {
                // that part is not built in
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        server.http.start();
        System.setProperty(SETTING, server.baseUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** Registers a handler for a path; a path ending in '*' matches that prefix. */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private Handler find(String path) {
        Handler exact = handlers.get(path);
        if (exact != null) return exact;
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : handlers.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1)) && key.length() > bestLength) {
                best = e.getValue();
                bestLength = key.length();
            }
        }
        return best;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    rawQuery == null ? new LinkedHashMap<>() : parseQuery(rawQuery),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            received.add(request);
            Handler handler = find(request.path);
            reply = handler == null ? Reply.json(404, "{\"code\":404,\"msg\":\"no such endpoint\"}") : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.json(500, Collections.singletonMap("msg", String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> parseQuery(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
