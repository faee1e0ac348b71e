// Stand-in for the short-play SDK's content server (the /ps/* API the SDK calls), for runs on this machine: a JDK
// HTTP server on 127.0.0.1 with an ephemeral port, serving the plays in stubs/resources/shortplayserver/
// shortplay-server.json ("{host}" there becomes this server's address). It opens request bodies sealed by the
// x-pgli18n: 4 scheme (MVCryptUtils) or by a Salt (BodyCipher under md5(securityKey + salt)), seals its replies
// the same way, and serves: access-token registration (checks the signature), config, categories, new list,
// list (category, play and tag filters; sort 1 newest, 2 and 3 hottest), search (is_fuzzy 1 contains, 2 exact),
// detail (episodes from an index), play-auth token, and the video files (/media/<name>, media_bytes bytes each).
// A display language it serves no content in is answered with code 10011 (region not supported).
package shortplayserver;

import android.content.Context;
import android.util.Base64;

import com.bytedance.sdk.component.pglcrypt.MVCryptUtils;
import com.bytedance.sdk.shortplay.detail.BodyCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ShortPlayServer {
    private static ShortPlayServer shared;

    private final HttpServer server;
    private final JSONObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private ShortPlayServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (InputStream in = ShortPlayServer.class.getResourceAsStream("/shortplayserver/shortplay-server.json")) {
            data = new JSONObject(read(in).replace("{host}", url()));
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server of this process, started on first use. */
    public static synchronized ShortPlayServer get() {
        if (shared == null) {
            try {
                shared = new ShortPlayServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK's app_request_host setting (its remote config, kept by the config component) at this server. */
    public void pointSdkAt(Context context) {
        try {
            context.getSharedPreferences("pssdk_strategy_center", Context.MODE_PRIVATE).edit()
                    .putString("config", new JSONObject().put("app_request_host", url()).toString()).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (path.startsWith("/media/")) {
                byte[] bytes = mediaExists(url() + path) ? new byte[data.getInt("media_bytes")] : null;
                send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
                return;
            }
            String appId = query(uri, "app_id");
            String securityKey = data.getJSONObject("apps").optString(appId, null);
            String salt = exchange.getRequestHeaders().getFirst("Salt");
            boolean sealed4 = "4".equals(exchange.getRequestHeaders().getFirst("x-pgli18n"));
            String body = read(exchange.getRequestBody());
            JSONObject reply;
            if (securityKey == null) {
                reply = error(10001, "app_id not found");
            } else {
                JSONObject request = open(body, sealed4, salt, securityKey);
                if (path.equals("/ps/access_token/register")) {
                    reply = register(request, securityKey);
                } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("accesstoken")))) {
                    reply = error(10003, "access token invalid");
                } else {
                    reply = answer(path, request);
                }
            }
            if (reply == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            reply.put("req_id", UUID.randomUUID().toString());
            send(exchange, 200, seal(reply, sealed4, salt, securityKey).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/ps/shortplay/config":
                return ok().put("data", data.getJSONObject("config"));
            case "/ps/shortplay/category":
                JSONArray categories = new JSONArray();
                for (int i = 0; i < data.getJSONArray("categories").length(); i++) {
                    JSONObject category = new JSONObject(data.getJSONArray("categories").getJSONObject(i).toString());
                    int count = 0;
                    for (JSONObject play : plays()) {
                        if (play.getJSONObject("category").has(category.getString("id"))) count++;
                    }
                    categories.put(category.put("count", count));
                }
                return ok().put("category_list", categories);
            case "/ps/shortplay/new_list":
            case "/ps/shortplay/list":
            case "/ps/shortplay/search":
                return list(path, request);
            case "/ps/shortplay/detail":
                return detail(request);
            case "/ps/play_auth_token/get":
                for (JSONObject play : plays()) {
                    JSONArray episodes = play.getJSONArray("episodes");
                    for (int i = 0; i < episodes.length(); i++) {
                        if (episodes.getJSONObject(i).getString("vid").equals(request.optString("vid"))) {
                            return ok().put("play_info_list", episodes.getJSONObject(i).getJSONArray("play_info_list"));
                        }
                    }
                }
                return error(10012, "vid not found");
            default:
                return null;
        }
    }

    private JSONObject register(JSONObject request, String securityKey) throws Exception {
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{"nonce", "timestamp", "uuid"}) parts.add(request.optString(key));
        parts.add(securityKey);
        Collections.sort(parts);
        if (!hex(MessageDigest.getInstance("SHA1").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8))).toUpperCase()
                .equals(request.optString("signature"))) {
            return error(10002, "signature invalid");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return ok().put("data", new JSONObject().put("access_token", token).put("expire", data.getLong("token_expire_ms")));
    }

    private JSONObject list(String path, JSONObject request) throws Exception {
        Set<String> languages = strings(request.optJSONArray("display_languages"));
        if (!languages.isEmpty()) {
            boolean served = false;
            for (JSONObject play : plays()) served |= languages.contains(play.optString("language"));
            if (!served) return error(10011, "region not supported");
        }
        Set<String> categoryIds = strings(request.optJSONArray("category_ids"));
        Set<String> playIds = strings(request.optJSONArray("shortplay_ids"));
        Set<String> tagIds = strings(request.optJSONArray("tag_list"));
        String query = request.optString("query").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject play : plays()) {
            if (!languages.isEmpty() && !languages.contains(play.optString("language"))) continue;
            if (!categoryIds.isEmpty() && Collections.disjoint(categoryIds, keys(play.getJSONObject("category")))) continue;
            if (!playIds.isEmpty() && !playIds.contains(play.getString("shortplay_id"))) continue;
            if (!tagIds.isEmpty() && Collections.disjoint(tagIds, tagIds(play))) continue;
            String title = play.getString("title").toLowerCase();
            if (path.endsWith("search") && !(request.optInt("is_fuzzy") == 1 ? title.contains(query) : title.equals(query))) continue;
            found.add(play);
        }
        String sortKey = path.endsWith("new_list") || request.optInt("sort_type") == 1 ? "created" : "hot";
        found.sort((a, b) -> Long.compare(b.optLong(sortKey), a.optLong(sortKey)));
        int page = Math.max(1, request.optInt("page", 1)), size = Math.max(1, request.optInt("page_size", 10));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JSONObject play = new JSONObject(found.get(i).toString());
            play.remove("episodes");
            items.put(play);
        }
        return ok().put("has_more", page * size < found.size()).put("country", data.getString("country"))
                .put("play_url_expire_time", 0).put("data", items);
    }

    private JSONObject detail(JSONObject request) throws Exception {
        JSONArray episodes = new JSONArray();
        JSONObject result = new JSONObject().put("country", data.getString("country")).put("episodes", episodes);
        int from = request.optInt("index", 1), count = request.optInt("count", 1);
        for (JSONObject play : plays()) {
            if (play.getLong("shortplay_id") != request.optLong("shortplay_id")) continue;
            result.put("total_collect_info", play.get("total_collect_info")).put("user_collect_info", play.get("user_collect_info"));
            JSONArray all = play.getJSONArray("episodes");
            for (int i = 0; i < all.length(); i++) {
                int index = all.getJSONObject(i).getInt("episode_index");
                if (index >= from && index < from + count) episodes.put(all.getJSONObject(i));
            }
        }
        return ok().put("data", result);
    }

    private boolean mediaExists(String url) throws Exception {
        for (JSONObject play : plays()) {
            if (play.toString().replace("\\/", "/").contains("\"" + url + "\"")) return true;
        }
        return false;
    }

    private List<JSONObject> plays() throws Exception {
        List<JSONObject> plays = new ArrayList<>();
        for (int i = 0; i < data.getJSONArray("shortplays").length(); i++) plays.add(data.getJSONArray("shortplays").getJSONObject(i));
        return plays;
    }

    private static Set<String> tagIds(JSONObject play) throws Exception {
        Set<String> ids = new HashSet<>();
        JSONArray tags = play.optJSONArray("tag_list");
        for (int i = 0; tags != null && i < tags.length(); i++) ids.add(tags.getJSONObject(i).getString("tag_id"));
        return ids;
    }

    private static Set<String> keys(JSONObject object) {
        Set<String> keys = new HashSet<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> set = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) set.add(array.optString(i));
        return set;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("message", "success");
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static String saltKey(String securityKey, String salt) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest((securityKey + salt).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
    }

    private static JSONObject open(String body, boolean sealed4, String salt, String securityKey) throws Exception {
        if (body.isEmpty()) return new JSONObject();
        if (sealed4) return new JSONObject(MVCryptUtils.a(new JSONObject(body).getString("message")).second);
        if (salt != null) {
            byte[] opened = BodyCipher.decrypt(Base64.decode(new JSONObject(body).getString("message"), Base64.DEFAULT), saltKey(securityKey, salt));
            return new JSONObject(new String(opened, StandardCharsets.UTF_8));
        }
        return new JSONObject(body);
    }

    private static JSONObject seal(JSONObject reply, boolean sealed4, String salt, String securityKey) throws Exception {
        if (sealed4) return new JSONObject().put("cypher", 4).put("message", MVCryptUtils.a(reply).second.getString("message"));
        if (salt != null && securityKey != null) {
            byte[] sealed = BodyCipher.encrypt(reply.toString().getBytes(StandardCharsets.UTF_8), saltKey(securityKey, salt));
            return new JSONObject().put("cypher", 1).put("message", Base64.encodeToString(sealed, Base64.NO_WRAP));
        }
        return new JSONObject().put("cypher", 0).put("message", reply.toString());
    }

    private static String query(URI uri, String name) {
        if (uri.getQuery() == null) return "";
        for (String pair : uri.getQuery().split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
