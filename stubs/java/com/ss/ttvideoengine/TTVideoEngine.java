// Stand-in for the video engine's player (com.ss.ttvideoengine): it decodes and renders nothing. It opens the
// source's URL (http(s) or file) on a worker thread, takes the model's duration or, without one, the file's length
// at a nominal 1 kbit/s as the running time, and then plays by advancing its position on the main looper:
// onPrepare, onPrepared, state 1 (playing), onRenderStart, a progress tick every 250 ms (times the speed),
// onCompletion at the end (also at the end of each loop when looping). Pause, seek, mute, speed and release are
// honoured; a source it can't open ends in onError and state 3.
package com.ss.ttvideoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.pandora.common.applog.AppLogWrapper;
import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.model.BareVideoInfo;
import com.ss.ttvideoengine.model.BareVideoModel;
import com.ss.ttvideoengine.model.IVideoModel;
import com.ss.ttvideoengine.source.DirectUrlSource;
import com.ss.ttvideoengine.source.VideoModelSource;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.ss.ttvideoengine.utils.Error;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTVideoEngine {
    /** Error code of a source that can't be opened. */
    public static final int ERROR_OPEN_SOURCE = -499988;
    private static final long TICK_MS = 250;
    private static final Map<Integer, Integer> globalValues = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> options = new HashMap<>();
    private StrategySource source;
    private Resolution resolution;
    private VideoEngineCallback callback = new VideoEngineCallback() {};
    private VideoEngineInfoListener infoListener;
    private VideoInfoListener videoInfoListener;
    /**
     * In this stub the surface is only stored and no frame ever reaches it, whereas the real
     * engine renders decoded video into the surface it is given.
     */
    private Surface surface;
    private View displayView;
    private int displayMode;
    private boolean looping, muted, released, preparing, prepared, playRequested, renderStarted;
    private int startTime, position, duration, state;
    private float speed = 1f;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Position is counted, not decoded. Each 250 ms tick adds 250 × speed, so at speed 2 a
            // 10,000 ms clip completes after about 5 s of wall time. The real engine reports where
            // playback of the decoded media actually is.
            position += (int) (TICK_MS * speed);
            if (position < duration) {
                callback.onCurrentPlaybackTimeUpdate(TTVideoEngine.this, position);
                handler.postDelayed(this, TICK_MS);
                return;
            }
            position = duration;
            callback.onCurrentPlaybackTimeUpdate(TTVideoEngine.this, position);
            callback.onCompletion(TTVideoEngine.this);
            if (released || state != 1) return;
            if (looping) {
                position = 0;
                handler.postDelayed(this, TICK_MS);
            } else {
                setState(0);
            }
        }
    };

    public TTVideoEngine(Context context, int type) {
        this.context = context;
    }

    public static void setIntValue(int key, int value) {
        globalValues.put(key, value);
    }

    /** The stand-in keeps no media cache. */
    public static void clearAllCaches() {
    }

    public static String computeMD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The video SDK's device id: its analytics instance's. */
    public static String getDeviceID() {
        return AppLogWrapper.getAppLogInstance().getDid();
    }

    public Context getContext() { return context; }
    /**
     * Options are only stored here, for getLongOption to read back, and change nothing about
     * playback, unlike the real engine, which applies them.
     */
    public void setIntOption(int key, int value) { options.put(key, value); }
    public void setLooping(boolean looping) { this.looping = looping; }
    /**
     * The view and mode are only kept in this stub; nothing is scaled or drawn, unlike the real
     * engine, which lays the video out in the view.
     */
    public void setDisplayMode(View view, int mode) { displayView = view; displayMode = mode; }
    public void setSurface(Surface surface) { this.surface = surface; }
    public void setStartTime(int ms) { startTime = ms; }
    public void setVideoEngineCallback(VideoEngineCallback callback) { this.callback = callback != null ? callback : new VideoEngineCallback() {}; }
    public void setVideoEngineInfoListener(VideoEngineInfoListener listener) { infoListener = listener; }
    public void setVideoInfoListener(VideoInfoListener listener) { videoInfoListener = listener; }
    /**
     * Only a flag in this stub, since it produces no audio; the real engine silences its sound
     * output.
     */
    public void setIsMute(boolean muted) { this.muted = muted; }
    public boolean isMute() { return muted; }
    public void setPlaybackParams(PlaybackParams params) { speed = params.getSpeed() > 0 ? params.getSpeed() : 1f; }
    public boolean isReleased() { return released; }
    public boolean isPrepared() { return prepared; }
    public int getPlaybackState() { return state; }
    public int getDuration() { return duration; }
    public int getCurrentPlaybackTime() { return position; }
    public Resolution getCurrentResolution() { return resolution; }
    public void configResolution(Resolution resolution) { this.resolution = resolution; }

    public void setStrategySource(StrategySource source) {
        this.source = source;
        if (source instanceof VideoModelSource) resolution = ((VideoModelSource) source).resolution;
    }

    public IVideoModel getIVideoModel() {
        return source instanceof VideoModelSource ? ((VideoModelSource) source).model : null;
    }

    public void prepare() {
        if (released || prepared || preparing) return;
        preparing = true;
        callback.onPrepare(this);
        final List<String> urls = urls();
        final long modelSeconds = getIVideoModel() instanceof BareVideoModel ? ((BareVideoModel) getIVideoModel()).duration : 0;
        new Thread(() -> {
            long ms = 0;
            IOException failure = null;
            for (String url : urls) {
                try {
                    long bytes = open(url);
                    // Without a model duration, running time is bytes × 8 ms, so a 125,000-byte
                    // file runs for 1,000,000 ms. A real player takes the duration from the media
                    // itself.
                    ms = modelSeconds > 0 ? modelSeconds * 1000 : bytes * 8;
                    failure = null;
                    break;
                } catch (IOException e) {
                    failure = e;
                }
            }
            if (urls.isEmpty()) failure = new FileNotFoundException("no url");
            final long length = ms;
            final IOException error = failure;
            handler.post(() -> onOpened(length, error));
        }, "TTVideoEngine-open").start();
    }

    public void play() {
        if (released) return;
        playRequested = true;
        if (!prepared) {
            prepare();
        } else if (state != 1) {
            if (position >= duration) position = 0;
            start();
        }
    }

    public void pause() {
        playRequested = false;
        if (state == 1) {
            handler.removeCallbacks(tick);
            setState(2);
        }
    }

    public void seekTo(int ms, SeekCompletionListener listener) {
        if (prepared) {
            position = Math.max(0, Math.min(ms, duration));
        } else {
            startTime = ms;
        }
        if (listener != null) handler.post(() -> listener.onCompletion(true));
    }

    public void release() {
        released = true;
        playRequested = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void releaseAsync() {
        release();
    }

    private void onOpened(long ms, IOException error) {
        preparing = false;
        if (released) return;
        if (error != null) {
            callback.onError(new Error("kTTVideoErrorDomainOpen", ERROR_OPEN_SOURCE, String.valueOf(error.getMessage())));
            setState(3);
            return;
        }
        prepared = true;
        duration = (int) ms;
        position = Math.max(0, Math.min(startTime, duration));
        callback.onPrepared(this);
        callback.onLoadStateChanged(this, 1);
        if (playRequested) start();
    }

    private void start() {
        setState(1);
        if (!renderStarted) {
            renderStarted = true;
            callback.onRenderStart(this);
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void setState(int newState) {
        state = newState;
        callback.onPlaybackStateChanged(this, newState);
    }

    private List<String> urls() {
        List<String> urls = new ArrayList<>();
        if (source instanceof DirectUrlSource) {
            for (DirectUrlSource.UrlItem item : ((DirectUrlSource) source).items) urls.add(item.url);
        } else if (getIVideoModel() instanceof BareVideoModel) {
            BareVideoInfo info = ((BareVideoModel) getIVideoModel()).infoFor(resolution);
            if (info != null && info.urls != null) urls.addAll(info.urls);
        }
        urls.removeIf(u -> u == null || u.isEmpty());
        return urls;
    }

    /** Opens a URL and returns its length in bytes. */
    private static long open(String url) throws IOException {
        URI uri = URI.create(url);
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri);
            if (!file.isFile()) throw new FileNotFoundException(url);
            return file.length();
        }
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) throw new IOException("can't open " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try {
            if (connection.getResponseCode() >= 400) throw new FileNotFoundException(url + ": HTTP " + connection.getResponseCode());
            long bytes = 0;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // The whole response is read only to count its bytes before playback can begin,
                // whereas the real engine streams and buffers media while it plays.
                for (int n; (n = in.read(buffer)) > 0; ) bytes += n;
            }
            return bytes;
        } finally {
            connection.disconnect();
        }
    }

    // Engine internals that the strategy files (src/main/java/com/ss/ttvideoengine/strategy) call.
    private final EngineLogger logger = new EngineLogger();
    private final List<VideoEngineCallback> addedCallbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private VideoEngineCallback fanOut;

    public String getVideoID() { return source != null ? source.vid() : null; }
    /** A value set by setIntOption, else 0: the stand-in reports no option values of its own. */
    public long getLongOption(int key) { Integer value = options.get(key); return value != null ? value : 0; }
    /** The stand-in reads each source whole. */
    public void setAutoRangeRead(int mode, int rangeSize) { }
    public EngineLogger getLogger() { return logger; }
    /** The stand-in keeps no media cache. */
    public static DataLoaderHelper.DataLoaderCacheInfo getCacheInfo(String cacheKey) { return null; }

    public List<String> getCacheKeys() {
        List<String> keys = new ArrayList<>();
        if (source instanceof DirectUrlSource) {
            for (DirectUrlSource.UrlItem item : ((DirectUrlSource) source).items) if (item.cacheKey != null) keys.add(item.cacheKey);
        }
        return keys;
    }

    /** Adds a callback that hears what the one given to setVideoEngineCallback (set that one first) hears. */
    public void addVideoEngineCallback(VideoEngineCallback added) {
        if (callback != fanOut) {
            final VideoEngineCallback own = callback;
            fanOut = new VideoEngineCallback() {
                @Override public void onPrepare(TTVideoEngine e) { own.onPrepare(e); for (VideoEngineCallback c : addedCallbacks) c.onPrepare(e); }
                @Override public void onPrepared(TTVideoEngine e) { own.onPrepared(e); for (VideoEngineCallback c : addedCallbacks) c.onPrepared(e); }
                @Override public void onRenderStart(TTVideoEngine e) { own.onRenderStart(e); for (VideoEngineCallback c : addedCallbacks) c.onRenderStart(e); }
                @Override public void onPlaybackStateChanged(TTVideoEngine e, int s) { own.onPlaybackStateChanged(e, s); for (VideoEngineCallback c : addedCallbacks) c.onPlaybackStateChanged(e, s); }
                @Override public void onLoadStateChanged(TTVideoEngine e, int s) { own.onLoadStateChanged(e, s); for (VideoEngineCallback c : addedCallbacks) c.onLoadStateChanged(e, s); }
                @Override public void onCompletion(TTVideoEngine e) { own.onCompletion(e); for (VideoEngineCallback c : addedCallbacks) c.onCompletion(e); }
                @Override public void onCurrentPlaybackTimeUpdate(TTVideoEngine e, int t) { own.onCurrentPlaybackTimeUpdate(e, t); for (VideoEngineCallback c : addedCallbacks) c.onCurrentPlaybackTimeUpdate(e, t); }
                @Override public void onError(Error error) { own.onError(error); for (VideoEngineCallback c : addedCallbacks) c.onError(error); }
            };
            callback = fanOut;
        }
        addedCallbacks.add(added);
    }

    public void removeVideoEngineCallback(VideoEngineCallback added) { addedCallbacks.remove(added); }
}
