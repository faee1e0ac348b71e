/*
 * One episode of a play as the detail page handles it: the episode's data, the video model built from its
 * play_info_list (null until the episode's details are loaded) and the per-episode state the player and the
 * analytics share.
 */
package com.bytedance.sdk.shortplay.detail;

import android.text.TextUtils;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.detail.video.VideoInfoHolder;

import org.json.JSONArray;

public final class EpisodeItem {
    public final ShortPlay shortPlay;
    public EpisodeData episodeData;
    public VideoInfoHolder videoInfo;
    public boolean locked;
    public boolean retryRequested;
    public boolean refreshing;
    public boolean refreshed;
    public long unlockStartTime;
    public long unlockEndTime;
    public long netStartTime;
    public long netEndTime;

    public EpisodeItem(ShortPlay shortPlay, EpisodeData episodeData) {
        this.shortPlay = shortPlay;
        this.episodeData = episodeData;
        if (episodeData != null && !TextUtils.isEmpty(episodeData.playInfoListData)) {
            try {
                videoInfo = EngineFactory.buildVideoInfo(episodeData.vid, new JSONArray(episodeData.playInfoListData));
            } catch (Exception e) {
                Logger.exception("parse play_info_list fail", e);
            }
        }
    }

    public boolean isLoaded() {
        return videoInfo != null;
    }
}
