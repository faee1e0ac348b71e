/*
 * Serves tagged requests from files on disk and stores their bodies, following rules read from the
 * "req_cache_strategy" config. A request opts in with a CacheTag whose key names a rule with a
 * positive count and expiry. For such a request, intercept returns the stored file as a synthetic
 * 200 response while the file is younger than the expiry, and otherwise proceeds to the network.
 * saveResponse writes the body text after evicting older files of the same key, so at most count
 * files remain. refreshRules reparses only when the config string changes.
 */
package com.bytedance.sdk.shortplay.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.detail.AppContext;
import com.bytedance.sdk.shortplay.detail.DeviceInfo;
import com.bytedance.sdk.shortplay.detail.HttpClient;
import com.bytedance.sdk.shortplay.config.ExperimentConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Okio;

import org.json.JSONObject;

public final class ResponseCacheInterceptor implements Interceptor {
    /**
     * One rule per CacheTag key; the whole map is replaced when the strategy string changes.
     */
    private final ConcurrentHashMap<String, CacheRule> rules = new ConcurrentHashMap<>();
    /**
     * Null means never parsed, so even an empty strategy string is processed once.
     */
    private String lastStrategy;
    private File cacheDir;

    public static ResponseCacheInterceptor getInstance() {
        return InstanceHolder.instance;
    }

    @Nullable
    private File getCacheFile(@Nullable String cacheKey) {
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        if (cacheDir == null) {
            Context context = AppContext.getContext();
            if (context != null) {
                cacheDir = new File(context.getCacheDir(), "pssdk" + File.separator + "rq");
            }
        }
        File dir = cacheDir;
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, cacheKey);
    }

    @Override
    @NonNull
    public final Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        request.url();
        CacheTag cacheTag = request.tag(CacheTag.class);
        if (cacheTag != null) {
            refreshRules();
            CacheRule rule = rules.get(cacheTag.key);
            if (rule != null && rule.count > 0 && rule.expireMillis > 0) {
                File cacheFile = getCacheFile(cacheTag.buildCacheKey());
                if (cacheFile != null && cacheFile.exists()) {
                    // Freshness goes by file modification time: a file saved at T under a
                    // 300-second rule is served until T + 300,000 ms.
                    if (cacheFile.lastModified() + rule.expireMillis > System.currentTimeMillis()) {
                        // The X-From-Cache header marks responses produced here without any
                        // network call.
                        return new Response.Builder()
                                .code(HttpURLConnection.HTTP_OK)
                                .request(request)
                                .protocol(Protocol.HTTP_1_1)
                                .message("OK")
                                .addHeader("X-From-Cache", "1")
                                .body(ResponseBody.create(Okio.buffer(Okio.source(new FileInputStream(cacheFile))), HttpClient.JSON_MEDIA_TYPE, cacheFile.length()))
                                .build();
                    } else {
                        // 删除过期的缓存文件
                        cacheFile.delete();
                    }
                }
            }
        }
        try {
            return chain.proceed(chain.request());
        } catch (Throwable t) {
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            throw new IOException(t);
        }
    }

    public final void saveResponse(Response response, String bodyString) {
        // The synthetic cached response never sets receivedResponseAtMillis, so it stays 0 and
        // cached bodies are not rewritten; nothing is saved while the device id is empty.
        if (response.receivedResponseAtMillis() == 0 || TextUtils.isEmpty(DeviceInfo.getDeviceId())) {
            return;
        }
        CacheTag cacheTag = response.request().tag(CacheTag.class);
        if (cacheTag != null) {
            refreshRules();
            CacheRule rule = rules.get(cacheTag.key);
            if (rule != null && rule.count > 0 && rule.expireMillis > 0) {
                File cacheFile = getCacheFile(cacheTag.buildCacheKey());
                if (cacheFile != null) {
                    File parent = cacheFile.getParentFile();
                    if (parent != null && parent.exists() && parent.isDirectory()) {
                        File[] files = parent.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                // Files are grouped by name prefix because every cache name starts
                                // with its tag key.
                                return name.startsWith(cacheTag.key);
                            }
                        });
                        if (files != null && files.length >= rule.count) {
                            // Files are sorted oldest first, and a file is deleted while at least
                            // count files remain from it onward. With count 3 and 5 files, indices
                            // 0 to 2 go and 2 remain, so the new file brings the total to 3.
                            Arrays.sort(files, new Comparator<File>() {
                                @Override
                                public int compare(File file, File file1) {
                                    return Long.compare(file.lastModified(), file1.lastModified());
                                }
                            });
                            for (int i = 0; i < files.length; i++) {
                                if (files.length - i >= rule.count) {
                                    files[i].delete();
                                }
                            }
                        }
                    }
                    // Write failures are ignored; that request simply won't be served from cache
                    // later.
                    try (FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
                        outputStream.write(bodyString.getBytes());
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * lastStrategy is updated before parsing, so a malformed string keeps only the rules parsed
     * before the error, until the string changes.
     */
    private synchronized void refreshRules() {
        String strategy = ExperimentConfig.getConfigString("req_cache_strategy", "");
        if (lastStrategy != null && lastStrategy.equals(strategy)) {
            return;
        }
        lastStrategy = strategy;
        rules.clear();
        if (!TextUtils.isEmpty(strategy)) {
            try {
                JSONObject json = new JSONObject(strategy);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    CacheRule cacheRule = new CacheRule(json.getJSONObject(key));
                    rules.put(key, cacheRule);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The holder class creates the singleton on the first getInstance call.
     */
    static final class InstanceHolder {
        public static ResponseCacheInterceptor instance = new ResponseCacheInterceptor();
    }

    final static class CacheRule {
        public final long expireMillis;
        public final int count;

        public CacheRule(JSONObject json) {
            // expire_time is in seconds: {"expire_time":300,"count":5} gives expireMillis 300,000
            // and count 5. A missing field gives 0, which disables the rule.
            this.expireMillis = json.optLong("expire_time", 0) * 1000;
            this.count = json.optInt("count", 0);
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }
}
