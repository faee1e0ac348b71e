/*
 * Sends the short-play service's JSON POST calls (like, collect, feed and filtered lists,
 * categories, episode details, per-video behavior, search) and turns their replies into PSSDK
 * results for callbacks. Most request methods check their arguments, queue work with AsyncRunner,
 * then pass through runWhenReady before building parameters from buildCommonParams plus
 * call-specific keys. HttpClient posts to a path and hands the parsed JSONObject to an anonymous
 * ResponseCallback. Its parseResponse reads the "code" field: zero leads to parsing the payload,
 * and any other value becomes an ErrorInfo that is reported to EventTracker. Network failures
 * become ErrorInfo with code -1, and episode lists come back in ascending index order through the
 * two shared comparators.
 */
package com.bytedance.sdk.shortplay.detail;

import android.text.TextUtils;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members: the request methods, the shared parameter, init-gate, language and id
 * helpers, two nested callback interfaces and the ViewBehavior value type.
 */
public final class ShortPlayRequests {

    /**
     * Creates a fresh object on every call, so callers can add their own keys without affecting
     * other requests. The three reads run in order inside one try, and any exception silently
     * skips the remaining puts: if DeviceInfo.getAppSignature() throws, the result holds only
     * package_name, with no apk_sign or user_id.
     */
    public static JSONObject buildCommonParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("package_name", AppContext.getContext().getPackageName());
            params.put("apk_sign", DeviceInfo.getAppSignature());
            params.put("user_id", DeviceInfo.getUserId());
        } catch (Exception ignored) {
        }
        return params;
    }

    // Fails immediately if the SDK is not initialized, otherwise continues once it is ready
    static void runWhenReady(PSSDK.ActionResultListener listener) {
        // A state of 0 fails at once through the given listener, so no parameters are built and
        // nothing is posted.
        if (AppContext.getInitState() == 0) {
            listener.onFail(PSSDK.ErrorInfo.SDK_NOT_INITIALIZED);
            return;
        }
        // A new SdkInitListener is registered for each call, wrapping the caller's listener;
        // nothing here removes it afterwards.
        AppContext.addInitListener(new SdkInitListener(listener));
    }

    /**
     * Posts a like or unlike for one episode. The listener may be null: every callback below
     * checks it before use, so a null listener makes this a fire-and-forget call. Init failures,
     * server error codes and network errors each arrive as one onFail.
     */
    public static void reportLike(final EpisodeItem item, final boolean isLike,
                                  final PSSDK.ActionResultListener listener) {
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("reportLike") {
            @Override
            public void run() {
                runWhenReady(new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        JSONObject params = buildCommonParams();
                        try {
                            params.put("shortplay_id", item.shortPlay.id);
                            params.put("episode_id", item.episodeData.id);
                            // The server flag is numeric, not boolean: isLike true sends 1, false
                            // sends 2.
                            params.put("operate", isLike ? 1 : 2);
                        } catch (JSONException ignored) {
                        }
                        // No RequestType is passed (null), unlike the list, category and search
                        // calls, which each pass one.
                        HttpClient.getInstance().post("/ps/shortplay/like", params, new HttpClient.ResponseCallback() {
                            @Override
                            public boolean onResponse(Response res, Object obj) {
                                return parseResponse(res, (JSONObject) obj);
                            }

                            private boolean parseResponse(Response res, JSONObject json) {
                                try {
                                    // optInt yields 0 when "code" is missing or not a number, so a
                                    // reply without a code counts as success here; the list
                                    // parsers use getInt and treat that case as a parse failure.
                                    int code = json.optInt("code");
                                    String message = json.optString("message");
                                    Logger.log("like.logId=", json.optString("req_id"));
                                    // The error is reported to EventTracker before the listener is
                                    // told, and the method still returns true because the body
                                    // itself was read.
                                    if (code != 0) {
                                        //report
                                        EventTracker.report(res, code, message);
                                        if (listener != null) {
                                            listener.onFail(new PSSDK.ErrorInfo(code, message));
                                        }

                                    } else {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                    return true;
                                } catch (Exception e) {
                                    // A parse exception is logged and leads to a false return.
                                    Logger.log("parse response exception", e);
                                }
                                return false;
                            }

                            @Override
                            public void onFailure(IOException e) {
                                if (listener != null) {
                                    listener.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                }
                            }
                        }, null);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo error) {
                        if (listener != null) {
                            listener.onFail(error);
                        }
                    }
                });
            }
        });

    }

    /**
     * Same flow as reportLike but for a whole short play: only shortplay_id and the operate flag
     * are sent, to the collect path, and the listener is again optional.
     */
    public static void reportCollect(final ShortPlay shortPlay, final boolean isCollect,
                                     final PSSDK.ActionResultListener listener) {
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("reportCollect") {
            @Override
            public void run() {
                runWhenReady(new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        JSONObject params = buildCommonParams();
                        try {
                            params.put("shortplay_id", shortPlay.id);
                            // isCollect true sends 1, false sends 2.
                            params.put("operate", isCollect ? 1 : 2);
                        } catch (JSONException ignored) {
                        }
                        HttpClient.getInstance().post("/ps/shortplay/collect", params, new HttpClient.ResponseCallback() {
                            @Override
                            public boolean onResponse(Response res, Object obj) {
                                return parseResponse(res, (JSONObject) obj);
                            }

                            private boolean parseResponse(Response res, JSONObject json) {
                                try {
                                    // As in reportLike, a missing "code" reads as 0 and is treated
                                    // as success.
                                    int code = json.optInt("code");
                                    String message = json.optString("message");
                                    Logger.log("collect.logId=", json.optString("req_id"));
                                    if (code != 0) {
                                        //report
                                        EventTracker.report(res, code, message);
                                        if (listener != null) {
                                            listener.onFail(new PSSDK.ErrorInfo(code, message));
                                        }

                                    } else {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    }
                                    return true;
                                } catch (Exception e) {
                                    Logger.log("parse response exception", e);
                                }
                                return false;
                            }

                            @Override
                            public void onFailure(IOException e) {
                                if (listener != null) {
                                    listener.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                                }
                            }
                        }, null);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo error) {
                        if (listener != null) {
                            listener.onFail(error);
                        }
                    }
                });
            }
        });

    }


    /**
     * Hands AsyncRunner a PlayAuthTask built from the task name, the episode and the listener,
     * then returns; this method does no init check and builds no parameters itself.
     */
    public static void refreshPlayToken(final EpisodeItem item, final PSSDK.ActionResultListener listener) {
        AsyncRunner.execute(new PlayAuthTask("ref_pla_tok", item, listener));
    }

    /**
     * Orders episodes by ascending index through subtraction: indexes 3 and 1 give 3 - 1 = 2, a
     * positive result, so index 1 sorts first. It holds no state, so one instance serves all the
     * list parsers.
     */
    private static final Comparator<EpisodeData> episodeComparator = new Comparator<EpisodeData>() {
        @Override
        public int compare(EpisodeData o1, EpisodeData o2) {
            return o1.index - o2.index;
        }
    };
    /**
     * Same ascending-index order, read through each item's episodeData; used to sort the flat
     * episode list from the detail request.
     */
    private static final Comparator<EpisodeItem> episodeItemComparator = new Comparator<EpisodeItem>() {
        @Override
        public int compare(EpisodeItem o1, EpisodeItem o2) {
            return o1.episodeData.index - o2.episodeData.index;
        }
    };

    /**
     * Requests one page of the feed; index is the page number and count the page size, and both
     * must be positive. The argument checks run before the null-callback check, so bad arguments
     * with a null callback return silently, while with a callback the failure is delivered
     * synchronously, before anything is queued.
     */
    public static void loadFeedList(final int index, final int count, final FeedListCallback<ShortPlay> callback) {
        if (index <= 0) {
            if (callback != null) {
                callback.onFail(new PSSDK.ErrorInfo(-1, "index should be great than 0"));
            }
            return;
        }
        if (count <= 0) {
            if (callback != null) {
                callback.onFail(new PSSDK.ErrorInfo(-1, "count should be great than 0"));
            }
            return;
        }

        // With no callback there is nobody to deliver results to, so the request is dropped after
        // logging; from here on callback is known to be non-null.
        if (callback == null) {
            Logger.log("request feed list cancelled by listener is null");
            return;
        }
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("req_feed_list") {
            @Override
            public void run() {
                runWhenReady(new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        JSONObject params = buildCommonParams();
                        try {
                            // Languages come from AppContext.values; a null or empty list falls
                            // back to the device language inside languageListArray.
                            params.put("display_languages", languageListArray(AppContext.values));
                            // Since index 0 is rejected above, pages are numbered from 1.
                            params.put("page", index);
                            params.put("page_size", count);
                        } catch (JSONException ignored) {
                        }
                        // Sent with RequestType.LIST, the same type loadShortPlayList uses.
                        HttpClient.getInstance().post("/ps/shortplay/new_list", params, new HttpClient.ResponseCallback() {
                            @Override
                            public boolean onResponse(Response res, Object obj) throws IOException {
                                return parseResponse(res, (JSONObject) obj);
                            }

                            private boolean parseResponse(Response res, JSONObject json) throws IOException {
                                PSSDK.FeedListLoadResult<ShortPlay> result;
                                try {
                                    // getInt and getString throw when "code" or "message" is
                                    // missing, and the catch below turns that into an ErrorInfo
                                    // with code -1.
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("new_list.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        // ResponseCallback declares onFailure, not onFail, so this
                                        // call resolves to the enclosing ActionResultListener's
                                        // onFail, which logs and forwards to callback; the caller
                                        // is told before EventTracker.report runs.
                                        onFail(new PSSDK.ErrorInfo(code, message));
                                        EventTracker.report(res, code, message);
                                        return false;
                                    } else {
                                        result = new PSSDK.FeedListLoadResult<ShortPlay>();
                                        // has_more is required: getBoolean throws when it is
                                        // absent, failing the whole page even if data is present.
                                        result.hasMore = json.getBoolean("has_more");
                                        String country = json.optString("country");
                                        long expire = json.optLong("play_url_expire_time");//expired

                                        // A missing or non-array "data" leaves dataList empty and
                                        // still reports success.
                                        JSONArray list = json.optJSONArray("data");
                                        if (list != null) {
                                            for (int i = 0; i < list.length(); i++) {
                                                JSONObject obj = list.getJSONObject(i);
                                                ShortPlay shortPlay = ShortPlay.createFromJSON(country, obj);
                                                // Sorted in place right after parsing, so callers
                                                // receive each play's episodes in ascending index
                                                // order whatever order the server used.
                                                Collections.sort(shortPlay.episodes, episodeComparator);
                                                result.dataList.add(shortPlay);
                                            }
                                        }
                                    }
                                } catch (Exception exception) {
                                    Logger.log("parse response exception", exception);
                                    onFail(new PSSDK.ErrorInfo(-1, exception.getMessage()));
                                    return false;
                                }
                                // Called outside the try, so an IOException thrown by the callback
                                // propagates out of onResponse instead of being converted into
                                // onFail.
                                callback.onSuccess(result);
                                return true;
                            }

                            @Override
                            public void onFailure(IOException e) {
                                Logger.log("new_list req fail", e);
                                // Routed through the same logging onFail as server errors, with
                                // code -1.
                                onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }
                        }, HttpClient.RequestType.LIST);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo error) {
                        Logger.log("req fail " + error);
                        // Only reachable with a non-null callback because of the check made before
                        // queuing.
                        callback.onFail(error);
                    }
                });
            }
        });
    }

    /**
     * Fetches the category list for one language. Unlike the feed calls, callback is used without
     * a null check, and failures call callback.onFail directly rather than going through the
     * logging onFail.
     */
    public static void loadCategoryList(final String language,
                                        final PSSDK.CategoryListResultListener callback) {
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("req_cate_list") {
            @Override
            public void run() {
                runWhenReady(new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        JSONObject params = buildCommonParams();
                        try {
                            // TextUtils.isEmpty covers both null and "", so either one sends
                            // DeviceInfo.getLanguage() in place of the argument.
                            if (TextUtils.isEmpty(language)) {
                                params.put("lang", DeviceInfo.getLanguage());
                            } else {
                                params.put("lang", language);
                            }
                        } catch (JSONException ignored) {
                        }
                        // Posted with RequestType.CATEGORY.
                        HttpClient.getInstance().post("/ps/shortplay/category", params, new HttpClient.ResponseCallback() {
                            @Override
                            public boolean onResponse(Response res, Object obj) {
                                return parseResponse(res, (JSONObject) obj);
                            }

                            private boolean parseResponse(Response res, JSONObject json) {
                                PSSDK.FeedListLoadResult<ShortPlay.ShortPlayCategory> result = new PSSDK.FeedListLoadResult<>();
                                // Only a header value of exactly "1" marks the result as served
                                // from cache; res.header returns null for a missing header, which
                                // gives false.
                                result.fromCache = "1".equals(res.header("X-From-Cache"));
                                try {
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("category.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        callback.onFail(new PSSDK.ErrorInfo(code, message));
                                        EventTracker.report(res, code, message);
                                        return false;
                                    } else {

                                        // category_list is required here (getJSONArray throws when
                                        // it is absent), unlike the optional "data" arrays in the
                                        // feed parsers; an empty array yields a successful empty
                                        // result.
                                        JSONArray categoryJsonArray = json.getJSONArray("category_list");
                                        for (int i = 0; i < categoryJsonArray.length(); i++) {
                                            JSONObject categoryJsonObject = categoryJsonArray.getJSONObject(i);
                                            // Each entry goes to the ShortPlayCategory constructor
                                            // as a raw JSONObject; any exception thrown there
                                            // aborts the whole list through the catch below.
                                            result.dataList.add(new ShortPlay.ShortPlayCategory(categoryJsonObject));
                                        }
                                    }
                                } catch (Exception exception) {
                                    Logger.log("parse response exception", exception);
                                    callback.onFail(new PSSDK.ErrorInfo(-1, exception.getMessage()));
                                    return false;
                                }
                                callback.onSuccess(result);
                                return true;
                            }

                            @Override
                            public void onFailure(IOException e) {
                                callback.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }
                        }, HttpClient.RequestType.CATEGORY);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo error) {
                        callback.onFail(error);
                    }
                });
            }
        });
    }

    /**
     * Loads a page of episodes for one short play and also overwrites shortPlay.totalCollectCount
     * and shortPlay.isCollected from the same reply. index and count are sent as given, with no
     * range check here, and callback is used without a null check.
     */
    public static void loadEpisodeList(final ShortPlay shortPlay,
                                       final int index,
                                       final int count,
                                       final FeedListCallback<EpisodeItem> callback,
                                       boolean useCache) {
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("req_epi_list") {
            @Override
            public void run() {
                runWhenReady(new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        JSONObject params = buildCommonParams();
                        try {
                            params.put("shortplay_id", shortPlay.id);
                            params.put("index", index);
                            params.put("count", count);
                            // Uses the play's own language, not AppContext.values; languageArray
                            // falls back to the device language when it is empty.
                            params.put("display_languages", languageArray(shortPlay.language));
                        } catch (JSONException ignored) {
                        }
                        // Posted to the detail path; the request type is DETAIL when useCache is
                        // true and null otherwise.
                        HttpClient.getInstance().post("/ps/shortplay/detail", params, new HttpClient.ResponseCallback() {
                            @Override
                            public boolean onResponse(Response res, Object obj) throws IOException {
                                return parseResponse(res, (JSONObject) obj);
                            }

                            private boolean parseResponse(Response res, JSONObject json) throws IOException {
                                PSSDK.FeedListLoadResult<EpisodeItem> result = new PSSDK.FeedListLoadResult<>();
                                // Same cache-header rule as the category request.
                                result.fromCache = "1".equals(res.header("X-From-Cache"));
                                try {
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("detail.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        callback.onFail(new PSSDK.ErrorInfo(code, message));
                                        EventTracker.report(res, code, message);
                                        return false;
                                    } else {
                                        // data is required; a missing object throws and is
                                        // reported with code -1.
                                        JSONObject data = json.getJSONObject("data");
                                        String country = data.optString("country");
                                        // Reset before reading so a reply without
                                        // total_collect_info leaves 0 rather than a value from an
                                        // earlier request.
                                        shortPlay.totalCollectCount = 0;
                                        JSONObject total = data.optJSONObject("total_collect_info");
                                        if (total != null) {
                                            // This local count is the collect count and shadows
                                            // the requested episode count. The default of -1 marks
                                            // a missing or non-numeric field and leaves the reset
                                            // value; a negative value sent by the server is
                                            // ignored the same way.
                                            int count = total.optInt("count", -1);
                                            if (count >= 0) {
                                                shortPlay.totalCollectCount = count;
                                            }
                                        }
                                        // Likewise reset first, so only a present
                                        // user_collect_info can set it to true.
                                        shortPlay.isCollected = false;
                                        JSONObject current = data.optJSONObject("user_collect_info");
                                        if (current != null) {
                                            int count = current.optInt("count", -1);
                                            if (count >= 0) {
                                                // Only a count of 1 means collected: {"count":1}
                                                // sets true, {"count":0} sets false, and a missing
                                                // count keeps the reset false.
                                                shortPlay.isCollected = count == 1;
                                            }
                                        }

                                        JSONArray episodeArray = data.optJSONArray("episodes");
                                        if (episodeArray != null) {
                                            for (int i = 0; i < episodeArray.length(); i++) {
                                                JSONObject episodeJsonObject = episodeArray.getJSONObject(i);
                                                EpisodeData episode = new EpisodeData(episodeJsonObject, country);
                                                // Each item keeps a reference to the same shortPlay,
                                                // so the collect fields set above are visible
                                                // through every item.
                                                EpisodeItem episodeItem = new EpisodeItem(shortPlay, episode);
                                                result.dataList.add(episodeItem);
                                            }
                                        }
                                    }
                                    // Reached only when code was 0, since the error branch returns
                                    // first; sorts the flat list by episode index.
                                    Collections.sort(result.dataList, episodeItemComparator);
                                } catch (Exception exception) {
                                    Logger.log("parse response exception", exception);
                                    callback.onFail(new PSSDK.ErrorInfo(-1, exception.getMessage()));
                                    return false;
                                }
                                // As in the feed parsers, the callback runs outside the try, so
                                // its IOException escapes onResponse.
                                callback.onSuccess(result);
                                return true;
                            }

                            @Override
                            public void onFailure(IOException e) {
                                callback.onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }
                        }, useCache ? HttpClient.RequestType.DETAIL : null);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo error) {
                        callback.onFail(error);
                    }
                });
            }
        });
    }

    /**
     * Wraps one language in a JSON array. The second check fires only when the first added
     * nothing: "en" gives ["en"], while null or "" gives an array holding
     * DeviceInfo.getLanguage().
     */
    static JSONArray languageArray(String language) {
        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(language)) {
            array.put(language);
        }
        if (array.length() == 0) {
            array.put(DeviceInfo.getLanguage());
        }
        return array;
    }

    /**
     * Copies each entry in order, so ["en","es"] stays ["en","es"]; a null or empty list produces
     * a one-element array with DeviceInfo.getLanguage().
     */
    static JSONArray languageListArray(List<String> languages) {
        JSONArray array = new JSONArray();
        if (languages != null) {
            for (String language : languages) {
                array.put(language);
            }
        }
        if (array.length() == 0) {
            array.put(DeviceInfo.getLanguage());
        }
        return array;
    }

    /**
     * Returns null, not an empty array, for a null or empty list. In org.json, JSONObject.put with
     * a null value removes the key, so callers that put this result omit the field entirely; a
     * list [3, 7] becomes [3,7].
     */
    static JSONArray idListArray(List<?> idList) {
        JSONArray array = null;
        if (idList != null && !idList.isEmpty()) {
            array = new JSONArray();
            for (Object id : idList) {
                array.put(id);
            }
        }
        return array;
    }

    /**
     * onSuccess may throw IOException, which is why the parsers' onResponse methods declare it and
     * let it propagate.
     */
    public interface FeedListCallback<T> {
        void onSuccess(PSSDK.FeedListLoadResult<T> result) throws IOException;

        void onFail(PSSDK.ErrorInfo error);
    }

    /**
     * onFail carries no error details, so every behavior failure looks the same to the caller.
     */
    public interface BehaviorCallback<T> {
        void onSuccess(T result);

        void onFail();
    }

    /**
     * Per-episode engagement snapshot built by loadBehavior. episodeId is fixed at construction;
     * the other fields are public and mutable, and likeCount and isLiked stay at 0 and false until
     * the parser fills them.
     */
    public static final class ViewBehavior {
        public final String episodeId;
        public int collectCount;
        public boolean isCollected;
        public int likeCount;
        public boolean isLiked;
        public String videoId;

        /**
         * collectCount and isCollected describe the whole short play; the parser passes the same
         * values for each episode of a play.
         */
        public ViewBehavior(String videoId, String episodeId, int collectCount, boolean isCollected) {
            this.videoId = videoId;
            this.episodeId = episodeId;
            this.collectCount = collectCount;
            this.isCollected = isCollected;
        }
    }

    /**
     * Fetches like and collect state for the given video ids. An empty user id fails
     * synchronously, before anything is queued, and callback is called without a null check.
     */
    public static void loadBehavior(List<String> vids, final BehaviorCallback<HashMap<String, ViewBehavior>> callback) {
        if (TextUtils.isEmpty(DeviceInfo.getUserId())) {
            PSSDK.ErrorInfo error = new PSSDK.ErrorInfo(-1, "user id is empty");
            callback.onFail();
            return;
        }
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("req_behavior") {
            @Override
            public void run() {
                runWhenReady(new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        JSONObject params = buildCommonParams();
                        try {
                            // A null or empty vids list makes idListArray return null, so "vids"
                            // is left out of the request.
                            params.put("vids", idListArray(vids));
                        } catch (JSONException ignored) {
                        }
                        HttpClient.getInstance().post("/ps/shortplay/behavior", params, new HttpClient.ResponseCallback() {
                            @Override
                            public boolean onResponse(Response res, Object obj) {
                                return parseResponse(res, (JSONObject) obj);
                            }

                            private boolean parseResponse(Response res, JSONObject json) {
                                HashMap<String, ViewBehavior> result = new HashMap<>();
                                try {
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("behavior.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        onFail(new PSSDK.ErrorInfo(code, message));
                                        EventTracker.report(res, code, message);
                                        return false;
                                    } else {
                                        JSONArray array = json.optJSONArray("data");
                                        if (array != null) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject data = array.getJSONObject(i);
                                                // episodes is required per entry: a missing array
                                                // throws and fails the whole reply, so entries
                                                // already parsed are not delivered.
                                                JSONArray episodes = data.getJSONArray("episodes");
                                                JSONObject total_collect_info = data.optJSONObject("total_collect_info");
                                                // Collect info belongs to the short play, so it is
                                                // read once here and copied into each episode's
                                                // ViewBehavior; a missing object gives 0 and false.
                                                int totalCollectCount = total_collect_info != null ? total_collect_info.optInt("count") : 0;
                                                JSONObject user_collect_info = data.optJSONObject("user_collect_info");
                                                boolean isCollected = user_collect_info != null && user_collect_info.optInt("count") == 1;
                                                for (int j = 0; j < episodes.length(); j++) {
                                                    JSONObject episodeInfo = episodes.getJSONObject(j);
                                                    ViewBehavior behavior =
                                                            new ViewBehavior(episodeInfo.getString("vid"), episodeInfo.getString("episode_id"), totalCollectCount, isCollected);
                                                    // Keys are videoId and episodeId joined with no
                                                    // separator: vid "v1" and episode_id "e2" give
                                                    // "v1e2". A later episode with the same key replaces
                                                    // the earlier entry.
                                                    result.put(behavior.videoId + behavior.episodeId, behavior);
                                                    JSONObject total_like_info = episodeInfo.optJSONObject("total_like_info");
                                                    if (total_like_info != null) {
                                                        // Set after the put, which still works because the
                                                        // map holds the same object.
                                                        behavior.likeCount = total_like_info.optInt("count");
                                                    }
                                                    JSONObject user_like_info = episodeInfo.optJSONObject("user_like_info");
                                                    if (user_like_info != null) {
                                                        // As with collection, only a count of exactly 1
                                                        // means liked.
                                                        behavior.isLiked = user_like_info.optInt("count") == 1;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception exception) {
                                    Logger.log("parse response exception", exception);
                                    onFail(new PSSDK.ErrorInfo(-1, exception.getMessage()));
                                    return false;
                                }
                                callback.onSuccess(result);
                                return true;
                            }

                            @Override
                            public void onFailure(IOException e) {
                                Logger.log("behavior req fail", e);
                                onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }
                        }, null);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo error) {
                        Logger.log("req fail " + error);
                        // The ErrorInfo is only logged, because BehaviorCallback.onFail takes no
                        // arguments.
                        callback.onFail();
                    }
                });
            }
        });
    }

    /**
     * Searches by keyword, one page at a time. Here the null-callback check comes first, so the
     * later argument checks can report synchronously without a guard; page and count must both be
     * positive.
     */
    public static void searchShortPlays(String query, boolean isFuzzy, int page, int count, final FeedListCallback<ShortPlay> callback) {
        if (callback == null) {
            Logger.log("search cancelled by listener is null");
            return;
        }
        if (TextUtils.isEmpty(query)) {
            callback.onFail(new PSSDK.ErrorInfo(-1, "keyword is invalid"));
            return;
        }
        if (page <= 0) {
            callback.onFail(new PSSDK.ErrorInfo(-1, "pageIndex should be great than 0"));
            return;
        }
        if (count <= 0) {
            callback.onFail(new PSSDK.ErrorInfo(-1, "pageSize should be great than 0"));
            return;
        }
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("search") {
            @Override
            public void run() {
                runWhenReady(new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        JSONObject params = buildCommonParams();
                        try {
                            params.put("query", query);
                            // isFuzzy true sends 1, false sends 2.
                            params.put("is_fuzzy", isFuzzy ? 1 : 2);
                            params.put("display_languages", languageListArray(AppContext.values));
                            params.put("page", page);
                            params.put("page_size", count);
                        } catch (JSONException ignored) {
                        }
                        // Sent with RequestType.SEARCH; the reply is parsed like the feed list, so
                        // the notes there on required fields, episode sorting and onFail
                        // resolution apply.
                        HttpClient.getInstance().post("/ps/shortplay/search", params, new HttpClient.ResponseCallback() {
                            @Override
                            public boolean onResponse(Response res, Object obj) throws IOException {
                                return parseResponse(res, (JSONObject) obj);
                            }

                            private boolean parseResponse(Response res, JSONObject json) throws IOException {
                                PSSDK.FeedListLoadResult<ShortPlay> result;
                                try {
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("search.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        onFail(new PSSDK.ErrorInfo(code, message));
                                        EventTracker.report(res, code, message);
                                        return false;
                                    } else {
                                        result = new PSSDK.FeedListLoadResult<ShortPlay>();
                                        result.hasMore = json.getBoolean("has_more");
                                        String country = json.optString("country");
                                        long expire = json.optLong("play_url_expire_time");//expired

                                        JSONArray list = json.optJSONArray("data");
                                        if (list != null) {
                                            for (int i = 0; i < list.length(); i++) {
                                                JSONObject obj = list.getJSONObject(i);
                                                ShortPlay shortPlay = ShortPlay.createFromJSON(country, obj);
                                                Collections.sort(shortPlay.episodes, episodeComparator);
                                                result.dataList.add(shortPlay);
                                            }
                                        }
                                    }
                                } catch (Exception exception) {
                                    Logger.log("parse response exception", exception);
                                    onFail(new PSSDK.ErrorInfo(-1, exception.getMessage()));
                                    return false;
                                }
                                callback.onSuccess(result);
                                return true;
                            }

                            @Override
                            public void onFailure(IOException e) {
                                Logger.log("search req fail", e);
                                onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }
                        }, HttpClient.RequestType.SEARCH);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo error) {
                        Logger.log("req fail " + error);
                        callback.onFail(error);
                    }
                });
            }
        });
    }

    /**
     * Requests a filtered, sorted page of short plays. The filters are optional id lists, and
     * idListArray drops each null or empty one from the request. Validation matches loadFeedList:
     * a bad page or size fails synchronously, and a null callback drops the request.
     */
    public static void loadShortPlayList(List<Long> categoryIds, List<Long> shortPlayIds,
                                         List<Long> tagList, final int page, final int pageSize,
                                         final int sortType, final FeedListCallback<ShortPlay> callback) {
        if (page <= 0) {
            if (callback != null) {
                callback.onFail(new PSSDK.ErrorInfo(-1, "index should be great than 0"));
            }
            return;
        }
        if (pageSize <= 0) {
            if (callback != null) {
                callback.onFail(new PSSDK.ErrorInfo(-1, "count should be great than 0"));
            }
            return;
        }

        if (callback == null) {
            Logger.log("request feed list cancelled by listener is null");
            return;
        }
        // Queued under the same task name as loadFeedList.
        AsyncRunner.execute(new AsyncRunner.NamedRunnable("req_feed_list") {
            @Override
            public void run() {
                runWhenReady(new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        JSONObject params = buildCommonParams();
                        try {
                            // For example, categoryIds of [3, 7] with null shortPlayIds sends
                            // category_ids but no shortplay_ids key.
                            params.put("category_ids", idListArray(categoryIds));
                            params.put("shortplay_ids", idListArray(shortPlayIds));
                            params.put("display_languages", languageListArray(AppContext.values));
                            params.put("page", page);
                            params.put("page_size", pageSize);
                            // sortType is sent as given, with no range check here.
                            params.put("sort_type", sortType);
                            params.put("tag_list", idListArray(tagList));
                            // Adds EventTracker.sessionId as it stands when the parameters are
                            // built.
                            params.put("session_id", EventTracker.sessionId);
                        } catch (JSONException ignored) {
                        }
                        // Posted with RequestType.LIST, like the feed request.
                        HttpClient.getInstance().post("/ps/shortplay/list", params, new HttpClient.ResponseCallback() {
                            @Override
                            public boolean onResponse(Response res, Object obj) throws IOException {
                                return parseResponse(res, (JSONObject) obj);
                            }

                            private boolean parseResponse(Response res, JSONObject json) throws IOException {
                                PSSDK.FeedListLoadResult<ShortPlay> result;
                                try {
                                    int code = json.getInt("code");
                                    String message = json.getString("message");
                                    Logger.log("list.reqId = ", json.optString("req_id"));
                                    if (code != 0) {
                                        onFail(new PSSDK.ErrorInfo(code, message));
                                        EventTracker.report(res, code, message);
                                        return false;
                                    } else {
                                        result = new PSSDK.FeedListLoadResult<ShortPlay>();
                                        // Parsing matches loadFeedList, including the required
                                        // has_more and the per-play episode sort.
                                        result.hasMore = json.getBoolean("has_more");
                                        String country = json.optString("country");
                                        long expire = json.optLong("play_url_expire_time");//expired

                                        JSONArray list = json.optJSONArray("data");
                                        if (list != null) {
                                            for (int i = 0; i < list.length(); i++) {
                                                JSONObject obj = list.getJSONObject(i);
                                                ShortPlay shortPlay = ShortPlay.createFromJSON(country, obj);
                                                Collections.sort(shortPlay.episodes, episodeComparator);
                                                result.dataList.add(shortPlay);
                                            }
                                        }
                                    }
                                } catch (Exception exception) {
                                    Logger.log("parse response exception", exception);
                                    onFail(new PSSDK.ErrorInfo(-1, exception.getMessage()));
                                    return false;
                                }
                                callback.onSuccess(result);
                                return true;
                            }

                            @Override
                            public void onFailure(IOException e) {
                                Logger.log("list req fail", e);
                                onFail(new PSSDK.ErrorInfo(-1, e.getMessage()));
                            }
                        }, HttpClient.RequestType.LIST);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo error) {
                        Logger.log("req fail " + error);
                        callback.onFail(error);
                    }
                });
            }
        });
    }

    /**
     * Posts a JSON body to an absolute URL and ignores the outcome. It bypasses HttpClient.post,
     * the common parameters and the init gate, building the OkHttp request itself and enqueuing it
     * on HttpClient's underlying client.
     */
    public static void postJsonAsync(JSONObject jsonObject, String realUrl) {
        HttpClient client = HttpClient.getInstance();
        String body = jsonObject.toString();
        // Both methods do nothing, so failures and replies are dropped; onResponse returns false.
        HttpClient.StringCallback callback = new HttpClient.StringCallback() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public boolean onResponse(Response res, String obj) {
                return false;
            }
        };
        // OkHttp's Request.Builder.url throws IllegalArgumentException for a string that is not a
        // valid http or https URL, so realUrl must be a full URL rather than a path like those
        // passed to HttpClient.post.
        Request request = new Request.Builder().url(realUrl).post(RequestBody.create(body, HttpClient.JSON_MEDIA_TYPE)).build();
        // enqueue returns at once; the StringResponseCallback wrapper receives the client and the
        // no-op callback.
        client.client.newCall(request).enqueue(new StringResponseCallback(client, callback));
    }
}
