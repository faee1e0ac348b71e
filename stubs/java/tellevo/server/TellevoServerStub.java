// Stand-in for the in-tree ad SDK's own servers (config, bidder, H5 template and events), which are
// not reachable here: a JDK HTTP server on 127.0.0.1 that answers from the data files in
// stubs/resources/tellevo and records every request. Point the SDK at it with the system properties
// tellevo.bidder.host and tellevo.events.host set to url().
package tellevo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TellevoServerStub implements AutoCloseable {

    /** One request the server received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Received(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();

    public TellevoServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Received> received() {
        return received;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        received.add(new Received(exchange.getRequestMethod(), path, query, body));
        try {
            switch (path) {
                case "/app/init":
                    JSONObject config = new JSONObject(data("init.json"));
                    reply(exchange, config.optString("app_id").equals(query.get("app_id"))
                            ? ok(config) : new JSONObject().put("success", false).put("msg", "unknown app_id"));
                    break;
                case "/app/h5/template":
                    reply(exchange, ok(new JSONObject().put("url", url() + "/h5/tpl.html")));
                    break;
                case "/app/rtb":
                    reply(exchange, ok(bids(new JSONObject(body))));
                    break;
                case "/brinerix/trace/app/h5":
                    reply(exchange, new JSONObject().put("success", true));
                    break;
                case "/h5/tpl.html":
                    send(exchange, 200, "text/html", data("tpl.html"));
                    break;
                default:
                    // tracking pings (imp, click) and anything else: recorded, answered empty
                    send(exchange, path.startsWith("/t/") ? 200 : 404, "text/plain", "");
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage());
        }
    }

    /** The bids of rtb.json whose type is the requested ad type, with a fresh auction id. */
    private JSONObject bids(JSONObject request) throws JSONException, IOException {
        int type = request.getJSONObject("ad").getInt("type");
        JSONArray all = new JSONArray(data("rtb.json"));
        JSONArray bids = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("type") == type) {
                bids.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("id", request.optString("id")).put("cur", "USD").put("bids", bids);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("success", true).put("msg", "").put("data", data);
    }

    private String data(String name) throws IOException {
        try (InputStream in = TellevoServerStub.class.getResourceAsStream("/tellevo/" + name)) {
            return new String(readAll(in), StandardCharsets.UTF_8).replace("${HOST}", url());
        }
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json", json.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
