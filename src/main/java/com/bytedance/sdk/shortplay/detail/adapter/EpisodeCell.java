/*
 * Wraps one episode of a play as a list cell of view type 1. The adapter may later replace
 * episode.episodeData with fuller EpisodeData taken from the play.
 */
package com.bytedance.sdk.shortplay.detail.adapter;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.ShortPlay;

public final class EpisodeCell implements ListCell {
    public com.bytedance.sdk.shortplay.detail.EpisodeItem episode;

    public EpisodeCell(ShortPlay play, EpisodeData data) {
        episode = new com.bytedance.sdk.shortplay.detail.EpisodeItem(play, data);
    }

    @Override
    public final int getViewType() {
        return 1;
    }

}
