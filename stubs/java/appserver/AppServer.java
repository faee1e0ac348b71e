// Stand-in for the app's own server (the /gamebridge API): a JDK HTTP server on 127.0.0.1 with an ephemeral port
// that serves the dramas of appserver/dramas.json in the {success, msg, data} envelope, records the attribution
// posts, keeps each user's coins, check-in days and coins record (the rewards section), and serves one placeholder cover image and placeholder episode files (media_bytes long).
// Point NetConfig.host (or -Dbeetsshort.host) at url().
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServer {
    private static final int CONFIG_PAGE_SIZE = 20;

    private final HttpServer server;
    private final JSONObject data;
    private final byte[] cover;
    private final Map<Long, JSONObject> dramas = new HashMap<>();
    /** The attribution bodies posted to /gamebridge/video/app/user, in arrival order. */
    public final List<JSONObject> users = Collections.synchronizedList(new ArrayList<>());
    /** Per user_id: coins, checkins (the days), record (newest first), done (task -> the day and times done). */
    private final Map<String, JSONObject> rewardUsers = new HashMap<>();

    private AppServer() throws IOException, JSONException {
        data = new JSONObject(new String(read("appserver/dramas.json"), StandardCharsets.UTF_8));
        cover = read("appserver/cover.png");
        JSONArray list = data.getJSONArray("dramas");
        for (int i = 0; i < list.length(); i++) {
            dramas.put(list.getJSONObject(i).getLong("video_id"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AppServer start() throws IOException, JSONException {
        return new AppServer();
    }

    private static AppServer shared;

    /** The one server the app uses when no other host is set, started on first use. */
    public static synchronized AppServer get() {
        try {
            if (shared == null) shared = start();
            return shared;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("app server stand-in", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = AppServer.class.getClassLoader().getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/covers/")) {
                send(exchange, 200, "image/png", cover);
            } else if (path.startsWith("/media/")) {
                boolean episode = media(path);
                send(exchange, episode ? 200 : 404, "video/mp4", new byte[episode ? data.getInt("media_bytes") : 0]);
            } else if (path.equals("/firebase/remote_config")) {
                send(exchange, 200, "application/json", read("firebase/remote_config.json"));
            } else if (path.equals("/gamebridge/video/app/strategy")) {
                reply(exchange, strategy());
            } else if (path.equals("/gamebridge/video/strategy/video")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                JSONArray group = data.getJSONObject("groups").optJSONArray(query.getOrDefault("group_id", ""));
                if (group == null) {
                    fail(exchange, "unknown group_id " + query.get("group_id"));
                    return;
                }
                int page = Integer.parseInt(query.getOrDefault("page_index", "1"));
                int size = Integer.parseInt(query.getOrDefault("page_size", "20"));
                reply(exchange, page(group, query.get("keyword"), page, size));
            } else if (path.equals("/gamebridge/video/app/user") && exchange.getRequestMethod().equals("POST")) {
                users.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                reply(exchange, new JSONObject());
            } else if (path.startsWith("/gamebridge/video/app/") && rewards(exchange, path.substring(22))) {
                return;
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Whether a path names an episode file of the data (/media/<video_id>/<episode_index>.mp4). */
    private boolean media(String path) throws JSONException {
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[3].endsWith(".mp4")) return false;
        JSONObject drama = dramas.get(Long.parseLong(parts[2]));
        int index = Integer.parseInt(parts[3].substring(0, parts[3].length() - 4));
        return drama != null && index >= 1 && index <= drama.getInt("episode_size");
    }

    /** app_config as given, and the first page of each group in video_config. */
    private JSONObject strategy() throws JSONException {
        JSONObject videoConfig = new JSONObject();
        JSONObject groups = data.getJSONObject("groups");
        for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
            String id = it.next();
            videoConfig.put(id, page(groups.getJSONArray(id), null, 1, CONFIG_PAGE_SIZE));
        }
        return new JSONObject().put("app_config", data.getJSONObject("app_config")).put("video_config", videoConfig);
    }

    /** The dramas of a group whose name holds the keyword (any case), page by page from 1. */
    private JSONArray page(JSONArray group, String keyword, int page, int size) throws JSONException {
        JSONArray out = new JSONArray();
        int skip = (page - 1) * size;
        for (int i = 0; i < group.length() && out.length() < size; i++) {
            JSONObject drama = dramas.get(group.getLong(i));
            String name = drama.getString("name").toLowerCase(Locale.ROOT);
            if (keyword != null && !name.contains(keyword.toLowerCase(Locale.ROOT))) continue;
            if (skip-- > 0) continue;
            out.put(withHost(drama));
        }
        return out;
    }

    /** A copy whose cover and episode paths are full URLs of this server. */
    private JSONObject withHost(JSONObject drama) throws JSONException {
        JSONObject copy = new JSONObject(drama.toString());
        copy.put("cover_image", url() + copy.getString("cover_image"));
        JSONArray episodes = copy.getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject episode = episodes.getJSONObject(i);
            episode.put("file_path", url() + episode.getString("file_path"));
        }
        return copy;
    }

    /** The rewards endpoints (rewards, check_in, task, coins_record); false for another path. */
    private synchronized boolean rewards(HttpExchange exchange, String name) throws IOException, JSONException {
        boolean post = exchange.getRequestMethod().equals("POST");
        JSONObject in = post ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                : new JSONObject(query(exchange.getRequestURI().getRawQuery()));
        JSONObject config = data.getJSONObject("rewards");
        JSONObject user = rewardUsers.computeIfAbsent(in.optString("user_id"), id -> new JSONObject());
        JSONArray days = user.optJSONArray("checkins");
        if (days == null) user.put("checkins", days = new JSONArray()).put("record", new JSONArray()).put("done", new JSONObject()).put("coins", 0);
        String today = LocalDate.now().toString();
        boolean checkedIn = days.length() > 0 && days.getString(days.length() - 1).equals(today);
        JSONArray signCoins = config.getJSONArray("sign_coins");
        if (name.equals("rewards") && !post) {
            int signed = checkedIn ? (days.length() - 1) % signCoins.length() + 1 : days.length() % signCoins.length();
            JSONArray signList = new JSONArray();
            for (int i = 0; i < signCoins.length(); i++) {
                signList.put(new JSONObject().put("day", i + 1).put("coins", signCoins.getInt(i)).put("signed", i < signed));
            }
            JSONArray tasks = new JSONArray();
            for (int i = 0; i < config.getJSONArray("tasks").length(); i++) {
                JSONObject task = new JSONObject(config.getJSONArray("tasks").getJSONObject(i).toString());
                tasks.put(task.put("done", doneToday(user, task.getString("id"), today)));
            }
            boolean extra = checkedIn && doneToday(user, "signed_extra", today) == 0;
            reply(exchange, new JSONObject().put("coins", user.getInt("coins")).put("checked_in", checkedIn)
                    .put("extra_coins", extra ? config.getInt("extra_coins") : 0).put("sign_list", signList).put("tasks", tasks));
        } else if (name.equals("coins_record") && !post) {
            reply(exchange, user.getJSONArray("record"));
        } else if (name.equals("check_in") && post) {
            if (checkedIn) {
                fail(exchange, "already checked in today");
                return true;
            }
            int coins = signCoins.getInt(days.length() % signCoins.length());
            days.put(today);
            reply(exchange, addCoins(user, "check_in", coins));
        } else if (name.equals("task") && post) {
            String id = in.optString("task");
            int coins = 0, times = 1;
            for (int i = 0; i < config.getJSONArray("tasks").length(); i++) {
                JSONObject task = config.getJSONArray("tasks").getJSONObject(i);
                if (task.getString("id").equals(id)) {
                    coins = task.getInt("coins");
                    times = task.getInt("times");
                }
            }
            if (id.equals("signed_extra") && checkedIn) coins = config.getInt("extra_coins");
            int done = doneToday(user, id, today);
            if (coins == 0 || done >= times) {
                fail(exchange, "no reward for task " + id);
                return true;
            }
            user.getJSONObject("done").put(id, new JSONObject().put("day", today).put("times", done + 1));
            reply(exchange, addCoins(user, id, coins));
        } else {
            return false;
        }
        return true;
    }

    private static int doneToday(JSONObject user, String task, String today) throws JSONException {
        JSONObject done = user.getJSONObject("done").optJSONObject(task);
        return done != null && done.getString("day").equals(today) ? done.getInt("times") : 0;
    }

    /** Adds the coins and their record line; the new balance. */
    private static JSONObject addCoins(JSONObject user, String name, int coins) throws JSONException {
        user.put("coins", user.getInt("coins") + coins);
        JSONArray record = user.getJSONArray("record");
        for (int i = record.length(); i > 0; i--) record.put(i, record.get(i - 1));
        record.put(0, new JSONObject().put("name", name).put("coins", coins).put("time", System.currentTimeMillis()));
        return new JSONObject().put("coins", user.getInt("coins"));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void reply(HttpExchange exchange, Object body) throws IOException, JSONException {
        JSONObject envelope = new JSONObject().put("success", true).put("msg", "").put("data", body);
        send(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(HttpExchange exchange, String msg) throws IOException, JSONException {
        JSONObject envelope = new JSONObject().put("success", false).put("msg", msg);
        send(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
