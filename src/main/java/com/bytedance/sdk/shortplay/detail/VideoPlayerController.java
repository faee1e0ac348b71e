/*
 * Drives playback of one episode at a time on a TTVideoEngine and reports its progress and
 * analytics. bindSession resets the per-episode flags, and play obtains or creates the engine,
 * configures it and starts it. The engine callbacks then update shared fields such as player
 * state, current second, render and prepare flags and load timing, which the query methods and
 * tracked events read. Most callbacks post to the main thread through AsyncRunner before calling
 * the optional PlaybackListener, but readyToPlay, renderStarted and playerState are set directly
 * on the calling thread. Signature errors trigger one play-token refresh and a fresh play; play
 * only builds an engine when none exists or the old one is released.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.Context;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.detail.adapter.DetailHost;
import com.bytedance.sdk.shortplay.detail.video.VideoInfoHolder;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.SeekCompletionListener;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineCallback;
import com.ss.ttvideoengine.VideoEngineInfoListener;
import com.ss.ttvideoengine.VideoEngineInfos;
import com.ss.ttvideoengine.VideoInfoListener;
import com.ss.ttvideoengine.model.IVideoModel;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.utils.Error;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller owning the underlying TTVideoEngine instance and its callbacks.
 * Handles playback, seeking, resolution selection, and event dispatch.
 */
public final class VideoPlayerController implements VideoEngineCallback, VideoEngineInfoListener, VideoInfoListener {
    private final Context context;
    private final View view;
    /**
     * Read for looping (autoPlayNextEnable), display mode, single-item mode and the start index;
     * this class never changes it.
     */
    final PSSDK.DetailPageConfig config;
    /**
     * Supplies the action id, start time and enter time, receives progress updates, and appends
     * its own fields to the tracked events.
     */
    final DetailHost actionSink;

    /**
     * Applied only when play obtains a new engine, so setting it later does not reach an engine
     * that already exists.
     */
    public Surface surface;
    /**
     * Episode being played; every event report reads it, so it must be bound before play.
     */
    public EpisodeItem session;
    /**
     * Last model passed to applyVideoModel; dispatchVideoPlayInfo does nothing while it is null.
     */
    public IVideoModel videoModel;
    @Nullable
    public PlaybackListener listener;

    /**
     * Last state from onPlaybackStateChanged; isPlaying treats 1 as playing and isPaused treats 2
     * as paused.
     */
    private int playerState;
    /**
     * Whole seconds from the last progress update, so updates within the same second are dropped.
     */
    private int currentSecond;
    /**
     * Set by seekTo while no engine exists, applied as the start time by play, and cleared to 0
     * by release.
     */
    private int pendingSeek;
    /**
     * Buffer level as a fraction, e.g. percent 45 is stored as 0.45.
     */
    private float bufferPercent;
    /**
     * Set on each entry to state 1 and cleared by bindSession and release; isReadyToRender
     * combines it with renderStarted.
     */
    private boolean readyToPlay;

    public boolean prepared;      // if onPrepared is emitted
    /**
     * Set once resolution info has been dispatched, so onPrepared does not read the model from the
     * engine again.
     */
    private boolean resolutionFetched;

    private boolean renderStarted;
    /**
     * Ensures the pool preload at ten seconds happens once per bound session.
     */
    private boolean tenSecondReported;

    /**
     * Start of the load that start_play_cost_time measures; set in play and set again in
     * onPrepare.
     */
    private long loadStartTime;
    /**
     * Time state 1 was last entered; 0 means takePlayDuration has nothing to measure.
     */
    private long playStartTime;
    /**
     * Milliseconds from loadStartTime to render start, or 0 when no load start was recorded.
     */
    long startPlayCostTime;

    /**
     * Whether the engine arrived already prepared and whether the media cache was hit; both go
     * into the render events and are reset by bindSession and onPrepare.
     */
    boolean preRendered;
    boolean hitCache;

    @Nullable
    public TTVideoEngine engine;

    /**
     * Callback for playback state events.
     */
    public interface PlaybackListener {
        /**
         * Called directly on the engine callback thread, both for each new second and again with
         * the same second on buffering updates.
         */
        void onProgressChanged(int currentSeconds);

        /**
         * Receives the engine duration in milliseconds, posted from onPrepared.
         */
        void onDurationKnown(long durationMillis);

        void onVideoInfoFetched(PSSDK.VideoPlayInfo videoPlayInfo);

        void onPlayError(Error error);

        void onRenderStarted();

        /**
         * The state code is passed through from the engine unchanged.
         */
        void onPlayerStateChanged(int state);

        /**
         * Sent for engine load state 2; onPlayLoaded is sent for load states 0, 1 and 3.
         */
        void onLoading();

        void onPlayLoaded();

        void onCompleted();

        void onPrepareStarted();
    }

    /**
     * Binds a new episode session to this controller and resets all playback/prepare flags.
     */
    public final void bindSession(EpisodeItem session) {
        // The engine and listener are kept, so play builds an engine for the new session only when
        // the current one is null or released; currentSecond, playerState and playStartTime are
        // not reset here.
        this.session = session;
        readyToPlay = false;
        renderStarted = false;
        prepared = false;
        resolutionFetched = false;
        tenSecondReported = false;
        preRendered = false;
        hitCache = false;
    }

    /**
     * Lazily prepares and starts playback. Creates the engine if necessary.
     *
     * @param isRetry true if this is a retry after a token refresh; avoids re-reporting
     */
    public final void play(final boolean isRetry) {
        // Only a missing or released engine is replaced; otherwise play simply starts the current
        // engine again.
        if (engine == null || engine.isReleased()) {
            // Rebinding the same session clears the flags before the new engine's callbacks can
            // set them.
            bindSession(session);
            // Passing false lets a pooled engine already built for this session be reused.
            engine = EngineFactory.createEngine(context, session, false);
            if (engine == null) {
                // A failed first attempt still reports a play event before the error, while a
                // retry does not.
                if (!isRetry) {
                    reportPlayEvent();
                }
                // The code -1000 is not one of the signature codes, so onError reports it straight
                // to the listener.
                onError(new Error("engineObtainFail", -1000));
                return;
            }

            // A pooled engine may already be prepared, and this is recorded as pre-rendering for
            // the render events.
            preRendered = engine.isPrepared();
            // Loops only when auto-play-next is off.
            engine.setLooping(!config.autoPlayNextEnable);
            engine.setDisplayMode(view, config.displayMode);
            engine.setVideoEngineCallback(this);
            engine.setVideoInfoListener(this);
            engine.setVideoEngineInfoListener(this);
            if (surface != null) {
                engine.setSurface(surface);
            }
            // The host start time is compared directly with the holder duration: a start of 30
            // with a duration of 20 is skipped, while 15 becomes setStartTime(15000); with no
            // holder the start is always applied.
            int targetTimeSec = actionSink.getStartPlayTimeSeconds(session);
            if (targetTimeSec > 0) {
                VideoInfoHolder holder = session.videoInfo;
                if (holder == null || targetTimeSec <= holder.duration) {
                    engine.setStartTime(targetTimeSec * 1000);
                }
            }
            if (pendingSeek > 0) {
                engine.setStartTime(pendingSeek * 1000);
                pendingSeek = 0;
            }
        }
        // Reached both after creating an engine and when one already exists.
        if (engine != null) {
            // A retry skips the play event because the first attempt already reported it.
            if (!isRetry) {
                reportPlayEvent();
            }
            // onRenderStart measures start_play_cost_time from this moment unless onPrepare resets
            // it.
            loadStartTime = SystemClock.elapsedRealtime();
            engine.play();
        }
    }

    /**
     * @return time since playback last entered the playing state, and resets the counter
     */
    public final long takePlayDuration() {
        // Example: entering state 1 at 1000 ms and calling at 4500 ms returns 3500 and zeroes the
        // start, so a second call returns 0 until state 1 is entered again.
        if (playStartTime <= 0) {
            return 0;
        } else {
            long duration = SystemClock.elapsedRealtime() - playStartTime;
            playStartTime = 0;
            return duration;
        }
    }

    /**
     * Reports the player_play event unless already playing; reason is 2 when resuming from pause.
     */
    private void reportPlayEvent() {
        // With no engine the state counts as 0, which gives reason 1.
        final int state = (engine != null) ? engine.getPlaybackState() : 0;
        // No event while already in state 1, so calling play on a playing engine does not report
        // twice.
        if (state == 1) {
            return;
        }
        // Read once here and captured by the params object.
        final String actionId = actionSink.getSessionId();
        // State 2 gives reason 2 without the host's extra fields; any other state gives reason 1
        // with them.
        final boolean pre = state == 2;
        EventTracker.track("player_play", session, null, new EventTracker.TrackParams() {
            @Override
            public JSONObject toJson() {
                JSONObject json = new JSONObject();
                try {
                    json.put("reason", pre ? 2 : 1);
                    json.put("action_id", actionId);
                    if (!pre) actionSink.appendReportParams(json);
                } catch (JSONException ignored) {
                }
                return json;
            }
        });
    }

    /**
     * Pauses playback unless already paused.
     */
    public final void pause() {
        // Asks the engine for its live state rather than the cached playerState.
        if (engine != null && engine.getPlaybackState() != 2) {
            engine.pause();
        }
    }

    public final boolean isPaused() {
        // Reads the cached playerState from the last state callback, unlike pause, which asks the
        // engine.
        return engine != null && playerState == 2;
    }

    public final boolean isReadyToRender() {
        // True only after both the first state 1 and the first render start since the last
        // bindSession or release.
        return readyToPlay && renderStarted;
    }

    public final void release() {
        readyToPlay = false;
        renderStarted = false;
        if (engine != null && !engine.isReleased()) {
            // Release is asynchronous and the field keeps the released engine, which is why play
            // and isPlaying check isReleased.
            engine.releaseAsync();
        }
        pendingSeek = 0;
    }

    /**
     * Seeks to a position in seconds; remembers it when no engine exists yet.
     */
    public final void seekTo(int seconds) {
        // Without an engine the position is only stored; otherwise seconds become milliseconds,
        // e.g. 12 becomes 12000.
        if (engine == null) {
            pendingSeek = seconds;
            return;
        }
        // The seek result is ignored.
        engine.seekTo(seconds * 1000, new SeekCompletionListener() {
            @Override
            public void onCompletion(boolean success) {
            }
        });
    }

    /**
     * Mutes or unmutes the underlying engine.
     */
    public final void setMuted(boolean muted) {
        if (engine != null) {
            engine.setIsMute(muted);
        }
    }

    public final boolean isPlaying() {
        // Also checks isReleased, because release leaves playerState at its last value.
        return playerState == 1 && engine != null && !engine.isReleased();
    }

    //====================================  TTVideoEngine callbacks  ===========================

    @Override
    public void onCurrentPlaybackTimeUpdate(TTVideoEngine ttVideoEngine, int time) {
        // Example: 9999 ms gives second 9 and 10000 ms gives 10, so listeners hear each second
        // once.
        int newTime = time / 1000;
        if (newTime != currentSecond) { // same second should not trigger refresh
            currentSecond = newTime;
            if (listener != null) listener.onProgressChanged(newTime);

            // once 10 seconds have played, notify the engine pool
            if (!config.playSingleItem && !tenSecondReported && currentSecond >= 10 && !config.playSingleItem) {
                tenSecondReported = true;
                VideoEnginePool.preloadNext(session);
            }
            if (actionSink != null && session != null) {
                // The engine duration is cut to whole seconds the same way, e.g. 95500 ms becomes
                // 95.
                actionSink.onProgressChange(session.shortPlay, session.episodeData.index, currentSecond, ttVideoEngine.getDuration() / 1000);
            }
        }
    }

    @Override
    public void onBufferingUpdate(TTVideoEngine ttVideoEngine, int percent) {
        // Stored as a fraction, then the listener gets a progress call with the unchanged current
        // second.
        bufferPercent = percent / 100f;
        if (null != listener) {
            listener.onProgressChanged(currentSecond);
        }
    }

    @Override
    public void onCompletion(TTVideoEngine ttVideoEngine) {
        // Completion reaches the listener on the main thread.
        AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("onCompletion") {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    @Override
    public boolean onFetchedVideoInfo(VideoModel videoModel) {
        // Fetched models go through the same resolution handling as models found at prepare or
        // playback start.
        applyVideoModel(videoModel);
        return false;
    }

    /**
     * Called when a new video model is available (from fetch or prepare).
     * Selects the appropriate resolution and dispatches info to consumers.
     */
    private void applyVideoModel(IVideoModel model) {
        // Stored first so dispatchVideoPlayInfo reports this model's resolutions.
        videoModel = model;
        Resolution[] supportResolutions = videoModel.getSupportResolutions();
        Resolution currentResolution = (null == engine) ? null : engine.getCurrentResolution();

        // use resolution selected before
        if (DetailFragment.currentResolution != null && DetailFragment.currentResolution != currentResolution && null != engine) {
            for (Resolution resolution : supportResolutions) {
                if (resolution == DetailFragment.currentResolution) {
                    engine.configResolution(DetailFragment.currentResolution);
                    currentResolution = DetailFragment.currentResolution;
                }
            }
        }

        if (DetailFragment.currentResolution != null && DetailFragment.currentResolution != currentResolution && null != engine) {
            for (Resolution resolution : supportResolutions) {
                if (resolution == DetailFragment.currentResolution) {
                    engine.configResolution(DetailFragment.currentResolution);
                    currentResolution = DetailFragment.currentResolution;
                    break;
                }
            }
        }

        // With no engine the reported current resolution is null.
        dispatchVideoPlayInfo(currentResolution);
    }

    /**
     * Dispatches resolution info to the consumer on the main thread.
     */
    public final void dispatchVideoPlayInfo(Resolution currentResolution) {
        // Does nothing without a listener or model, which leaves resolutionFetched false so
        // onPrepared tries again.
        if (listener != null && videoModel != null) {
            resolutionFetched = true;
            // Built on the calling thread; only the listener call moves to the main thread.
            final PSSDK.VideoPlayInfo videoPlayInfo = new PSSDK.VideoPlayInfo(videoModel.getSupportResolutions(), currentResolution);
            AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("onFetchedVideoInfo") {
                @Override
                public void run() {
                    listener.onVideoInfoFetched(videoPlayInfo);
                }
            });
        }
    }

    @Override
    public void onFrameDraw(int type, Map extInfo) {
    }

    @Override
    public void onLoadStateChanged(TTVideoEngine ttVideoEngine, final int state) {
        // Load state 2 maps to onLoading and 0, 1 and 3 to onPlayLoaded; any other value sends
        // nothing.
        AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("onLoadStateChanged") {
            @Override
            public void run() {
                if (listener != null) {
                    if (state == 2) {
                        listener.onLoading();
                    } else if (state == 0 || state == 1 || state == 3) {
                        listener.onPlayLoaded();
                    }
                }
            }
        });
    }

    @Override
    public void onPlaybackStateChanged(TTVideoEngine ttVideoEngine, final int state) {
        // Every entry to state 1 marks the player ready and restarts the play-duration clock;
        // onPrepared is triggered from here while its main-thread task has not yet set prepared.
        if (state == 1) {
            readyToPlay = true;
            playStartTime = SystemClock.elapsedRealtime();
            if (!prepared) {
                onPrepared(ttVideoEngine);
            }
        }

        // Falls back to the session's own model when no model has been applied by the time
        // playback starts.
        if (state == 1 && videoModel == null && session != null && session.videoInfo != null) {
            applyVideoModel(session.videoInfo.model);
        }

        // Stored before posting, so isPlaying and isPaused see the new state before the listener
        // does.
        playerState = state;
        if (listener != null) {
            AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("onPlayerStateChanged") {
                @Override
                public void run() {
                    listener.onPlayerStateChanged(state);
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(TTVideoEngine ttVideoEngine, int x, int y) {
    }

    @Override
    public void onPrepare(TTVideoEngine ttVideoEngine) {
        // A prepare run by this engine means it was not pre-rendered, and the cache flag waits for
        // a new info event.
        preRendered = false;
        hitCache = false;
        // Restarts load timing, so start_play_cost_time counts from this prepare rather than from
        // play.
        loadStartTime = SystemClock.elapsedRealtime();
        AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("onPrepare") {
            @Override
            public void run() {
                if (listener != null) listener.onPrepareStarted();
            }
        });
    }

    @Override
    public void onPrepared(final TTVideoEngine ttVideoEngine) {
        AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("onPrepared") {
            @Override
            public void run() {
                // Set inside the main-thread task, so prepared stays false until this task runs.
                prepared = true;
                // Resolution info comes from the engine's model only if nothing has dispatched it
                // yet.
                if (!resolutionFetched) {
                    IVideoModel videoModel = ttVideoEngine.getIVideoModel();
                    if (videoModel != null) {
                        applyVideoModel(videoModel);
                    }
                }
                if (listener != null) {
                    listener.onDurationKnown(ttVideoEngine.getDuration());
                }
            }
        });
    }

    @Override
    public void onRenderStart(TTVideoEngine ttVideoEngine) {
        // Set at once on the callback thread, so isReadyToRender sees it before the listener call
        // runs.
        renderStarted = true;
        AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("onRenderStart") {
            @Override
            public void run() {
                if (listener != null) listener.onRenderStarted();
            }
        });

        if (engine != null) {
            final long end = SystemClock.elapsedRealtime();
            // Example: a load started at 2000 ms and a render at 2350 ms give 350; with no
            // recorded start it is 0.
            startPlayCostTime = (loadStartTime > 0) ? end - loadStartTime : 0;
            final String actionId = actionSink.getSessionId();
            EventTracker.track("player_render_start", session, null, new EventTracker.TrackParams() {
                @Override
                public JSONObject toJson() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("action_id", actionId);
                        json.put("start_play_cost_time", startPlayCostTime);
                        json.put("is_pre_render", preRendered);
                        json.put("is_hit_cache", hitCache);
                        actionSink.appendReportParams(json);
                    } catch (JSONException ignored) {
                    }
                    return json;
                }
            });
            EventTracker.track("player_user_exp_time", session, null, new EventTracker.TrackParams() {
                @Override
                public JSONObject toJson() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("is_pre_render", preRendered);
                        json.put("is_hit_cache", hitCache);
                        // Example: entering the page at 1000 ms and rendering at 1800 ms gives a
                        // duration of 800.
                        long enter = actionSink.getLastShownTime(session);
                        json.put("duration", end - enter);
                        json.put("scene", config.playSingleItem ? 1 : 2);
                        // Unlock time is reported only for a positive span and is cleared once
                        // used, so the next render does not repeat it.
                        if (session.unlockEndTime > session.unlockStartTime) {
                            json.put("unlock_duration", session.unlockEndTime - session.unlockStartTime);
                        }
                        session.unlockStartTime = 0;
                        session.unlockEndTime = 0;
                        // A network span that started at or after entry is reported whole; one
                        // that started earlier counts only from entry, e.g. net 500 to 1500 with
                        // entry at 1000 gives 500; one that ended by entry is left out.
                        if (session.netStartTime >= enter) {
                            json.put("net_duration", session.netEndTime - session.netStartTime);
                        } else if (session.netEndTime > enter) {
                            json.put("net_duration", session.netEndTime - enter);
                        }
                        session.netStartTime = 0;
                        session.netEndTime = 0;
                        // 1 when this episode is the page's configured start episode, otherwise 0.
                        json.put("is_start_index", session.episodeData.index == config.startPlayIndex ? 1 : 0);
                        actionSink.appendReportParams(json);
                    } catch (JSONException ignored) {
                    }
                    return json;
                }
            });
        }
    }

    @Override
    public void onVideoURLRouteFailed(Error error, String videoURL) {
    }

    @Override
    public void onVideoStreamBitrateChanged(Resolution resolution, int bitrate) {
    }

    @Override
    public void onVideoStatusException(int status) {
        // no-op
    }

    @Override
    public void onVideoEngineInfos(VideoEngineInfos videoEngineInfos) {
        if (videoEngineInfos != null) {
            // Only the mdlhitcachesize key updates hitCache, and any positive hit size counts as a
            // hit.
            if (videoEngineInfos.getKey().equals("mdlhitcachesize")) {
                videoEngineInfos.getUsingMDLPlayTaskKey();
                this.hitCache = videoEngineInfos.getUsingMDLHitCacheSize() > 0;
            }
        }
    }

    @Override
    public void onError(final Error error) {
        // Refresh play token and retry once for signature errors.
        if (error.code == -499897 || error.code == -499898) {
            // Refreshes at most once per session, since retryRequested is never cleared in this
            // class, and never for locked episodes.
            if (session != null && !session.retryRequested && !session.locked) {
                session.retryRequested = true;
                ShortPlayRequests.refreshPlayToken(session, new PSSDK.ActionResultListener() {
                    @Override
                    public void onSuccess() {
                        // Dropping the engine reference makes play build a new engine instead of
                        // restarting the failed one.
                        engine = null;
                        play(true);
                    }

                    @Override
                    public void onFail(PSSDK.ErrorInfo errorInfo) {
                        // If the refresh fails, the original playback error is reported, not the
                        // refresh failure.
                        reportError(error);
                    }
                });
                return;
            }
        }
        // All other errors, and signature errors after the one retry, go straight to reporting.
        reportError(error);
    }

    private void reportError(final Error error) {
        // The listener call, the error event and the log all run on the main thread.
        AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("onError") {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayError(error);
                }
                EventTracker.track("player_error", session, null, new EventTracker.ErrorParams(error));
                Logger.log("play error " + error);
            }
        });
    }

    /**
     * No engine is created here; the first play creates it.
     */
    public VideoPlayerController(Context context, View view, PSSDK.DetailPageConfig config, DetailHost actionSink) {
        this.context = context;
        this.view = view;
        this.config = config;
        this.actionSink = actionSink;
    }
}
