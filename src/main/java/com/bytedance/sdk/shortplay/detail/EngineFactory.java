/*
 * Turns play-auth JSON into a video model and builds TTVideoEngine instances that play it.
 * buildVideoInfo produces the VideoInfoHolder an episode carries, buildVideoSource wraps that
 * model with a resolution from resolveResolution, and createEngine either takes the session's
 * pooled engine or makes and configures a new one. Resolution choice reads the shared
 * DetailFragment.currentResolution first and then the network state. The static license fields are
 * process-wide state, and LicenseInfo.parse turns license JSON into a plain record.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.model.BareVideoInfo;
import com.ss.ttvideoengine.model.BareVideoModel;
import com.ss.ttvideoengine.model.VideoRef;
import com.ss.ttvideoengine.source.VideoModelSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import vodsdk.AdHelper;

import com.bytedance.sdk.shortplay.detail.network.NetworkMonitor;
import com.bytedance.sdk.shortplay.detail.video.VideoInfoHolder;

/**
 * Factory class for creating TTVideoEngine instances. Holds license information
 * and builds video sources from {@link EpisodeItem} sessions.
 */
public final class EngineFactory {

    static String licenseKey;
    static LicenseInfo license;

    /**
     * Builds a {@link BareVideoModel} from raw play-auth data.
     *
     * @param id         resource identifier used as the video vid
     * @param drmPlayAuth JSON array of play-auth objects
     * @return a model wrapped in {@link VideoInfoHolder}, or {@code null} if the input is empty or has no entries
     */
    @Nullable
    public static VideoInfoHolder buildVideoInfo(String id, JSONArray drmPlayAuth) {
        // A missing id or an empty array gives null, so an episode can end up with no playable
        // info.
        if (TextUtils.isEmpty(id) || drmPlayAuth == null || drmPlayAuth.length() == 0) {
            return null;
        }
        ArrayList videoInfoList = new ArrayList<>();
        long duration = 0;
        for (int i = 0; i < drmPlayAuth.length(); i++) {
            // Entries that are not objects are skipped; if all are skipped the result is null.
            JSONObject info = drmPlayAuth.optJSONObject(i);
            if (info == null) {
                continue;
            }
            // Each entry overwrites duration, so the model and holder take the last valid entry's
            // value.
            duration = info.optLong("Duration");
            String mainUrl = info.optString("MainPlayUrl");
            String backUrl = info.optString("BackupPlayUrl");

            // Both URLs go into one list with the main URL first, and the file hash is the md5 of
            // the two joined, so the same pair always gives the same hash.
            videoInfoList.add(new BareVideoInfo.Builder().spadea(info.optString("PlayAuth"))
                    .duration(duration)
                    .mediaType(VideoRef.TYPE_VIDEO)
                    .urls(Arrays.asList(mainUrl, backUrl))
                    .fileHash(DeviceInfo.md5(mainUrl + backUrl))
                    .bitrate(info.optLong("Bitrate"))
                    .resolution(parseResolution(info.optString("Definition")))
                    .vWidth(info.optInt("Width"))
                    .vHeight(info.optInt("Height"))
                    .format(info.optString("Format"))
                    .codecType(info.optString("Codec"))
                    .build());
        }
        VideoInfoHolder model = null;
        if (!videoInfoList.isEmpty()) {
            // Every parsed entry becomes a variant of one adaptive model under this id.
            BareVideoModel videoModel = new BareVideoModel.Builder()
                    .vid(id)
                    .duration(duration)
                    .setVideoInfos(videoInfoList)
                    .adaptive(true)
                    .build();
            model = new VideoInfoHolder(videoModel, duration);
        }
        return model;
    }

    /**
     * Parses a resolution string (e.g. "360P") to a {@link Resolution} enum value.
     * Falls back to {@link Resolution#Undefine} if unrecognized.
     */
    private static Resolution parseResolution(String definition) {
        // Null or empty gives Undefine; matching ignores case, so 360p and 360P are the same.
        if (!TextUtils.isEmpty(definition)) {
            for (Resolution r : Resolution.getAllResolutions()) {
                if (r.toString(VideoRef.TYPE_VIDEO).equalsIgnoreCase(definition)) {
                    return r;
                }
            }
        }
        return Resolution.Undefine;
    }

    /**
     * Creates (or reuses) a TTVideoEngine for the given session.
     *
     * @param context  Android context
     * @param session  episode session containing video info and vid
     * @param isPreload when false, a pooled engine for the session is reused if available
     * @return configured engine, or {@code null} if the SDK is not initialized or the session has no video source
     */
    @Nullable
    public static TTVideoEngine createEngine(Context context, EpisodeItem session, boolean isPreload) {
        // Returns null before any other work when the vod SDK is missing.
        if (isSdkUninitialized()) {
            return null;
        }
        // A session without a usable source gets null even if the pool holds an engine for it.
        VideoModelSource source = buildVideoSource(session);
        if (source == null) {
            return null;
        }
        // Preloading always builds a new engine; normal play first takes the session's engine from
        // the pool and returns it as is, without the setup below.
        if (!isPreload) {
            TTVideoEngine engine = VideoEnginePool.removeEngine(session);
            if (engine != null) {
                return engine;
            }
        }
        TTVideoEngine engine = new TTVideoEngine(context, 0);
        engine.setIntOption(21, 1);
        engine.setIntOption(602, 200);
        engine.setIntOption(5000, 1);
        engine.setIntOption(42078, 1);
        // New engines loop by default; VideoPlayerController.play sets looping again from its
        // config.
        engine.setLooping(true);
        // The chosen resolution reaches the engine through this source.
        engine.setStrategySource(source);
        return engine;
    }

    /**
     * Builds a {@link VideoModelSource} from this session, or {@code null} if video info is missing.
     */
    @Nullable
    private static VideoModelSource buildVideoSource(EpisodeItem session) {
        // Any missing piece (session, vid, info or model) gives null.
        if (session == null || TextUtils.isEmpty(session.episodeData.vid) || session.videoInfo == null || session.videoInfo.model == null) {
            return null;
        }
        return new VideoModelSource.Builder()
                .setVid(session.episodeData.vid)
                .setVideoModel(session.videoInfo.model)
                .setResolution(resolveResolution(session))
                .build();
    }

    /**
     * Returns true, and logs it, if the vod SDK has not been initialized.
     */
    private static boolean isSdkUninitialized() {
        boolean uninit = (AdHelper.getVodSdk() == null);
        if (uninit) {
            Logger.log("vod sdk not init");
        }
        return uninit;
    }

    /**
     * Picks an appropriate resolution for the session based on user selection,
     * network conditions, or sorted available resolutions.
     */
    private static Resolution resolveResolution(EpisodeItem session) {
        Resolution res;
        if (session.videoInfo != null && session.videoInfo.model != null) {
            Resolution[] supportResolutions = session.videoInfo.model.getSupportResolutions();
            if (supportResolutions != null && supportResolutions.length > 0) {
                // use resolution selected before
                if (DetailFragment.currentResolution != null) {
                    for (Resolution resolution : supportResolutions) {
                        if (DetailFragment.currentResolution == resolution) {
                            res = DetailFragment.currentResolution;
                            return res;
                        }
                    }
                }
                // select proper resolution according to current network
                if (supportResolutions.length > 1) {
                    // Sorts the returned array in place by index, highest first.
                    Arrays.sort(supportResolutions, new Comparator<Resolution>() {
                        @Override
                        public int compare(Resolution o1, Resolution o2) {
                            return o2.getIndex() - o1.getIndex();
                        }
                    });
                    int networkType = NetworkMonitor.getNetworkType();
                    // Network type 1 takes the highest entry; type 0 takes the second for
                    // generation 5, or the third for generation 4 when there are at least three;
                    // everything else falls to the lowest. Example: indexes sorted to 4, 3, 2, 1
                    // on generation 4 give the one with index 2.
                    if (networkType == 1) {
                        res = supportResolutions[0];
                        return res;
                    } else if (networkType == 0) {
                        int netWorkGeneration = NetworkMonitor.getNetworkGeneration();
                        if (netWorkGeneration == 5) {
                            res = supportResolutions[1];
                            return res;
                        } else if (netWorkGeneration == 4 && supportResolutions.length > 2) {
                            res = supportResolutions[2];
                            return res;
                        }
                    }
                }

                // With one resolution this is that one; it is also the fallback when no network
                // rule matched.
                res = supportResolutions[supportResolutions.length - 1];
            } else {
                // With no resolutions listed, null is passed to the source builder.
                res = null;
            }
        } else {
            res = null;
        }
        return res;
    }

    /**
     * Parsed representation of license information.
     */
    public static final class LicenseInfo {
        String licenseId;
        int licenseType;
        String edition;
        long startTime;
        long expireTime;

        @Override
        public final String toString() {
            return "id='" + licenseId + '\'' +
                    ", type=" + licenseType +
                    ", edition='" + edition + '\'' +
                    ", startTime=" + startTime +
                    ", expireTime=" + expireTime;
        }

        /**
         * Parses license info from a JSON object.
         */
        public static LicenseInfo parse(JSONObject json) {
            // Never returns null; missing keys leave empty strings, nulls or zeros.
            LicenseInfo info = new LicenseInfo();
            try {
                info.licenseId = json.optString("Id");
                info.licenseType = json.optInt("Type");
                JSONArray modules = json.optJSONArray("Modules");
                // Edition and times are read only when there is exactly one module; otherwise they
                // stay null or 0.
                if (modules != null && modules.length() == 1) {
                    JSONObject object = modules.optJSONObject(0);
                    if (object != null) {
                        info.edition = object.optString("Edition");
                        info.startTime = object.optLong("StartTime");
                        info.expireTime = object.optLong("ExpireTime");
                    }
                }
            } catch (Exception e) {
                Logger.log("parse lic exception", e);
            }
            return info;
        }
    }
}
