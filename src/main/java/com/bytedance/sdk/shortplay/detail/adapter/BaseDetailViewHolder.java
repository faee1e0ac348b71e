/*
 * Common base for the detail list's holders. Only bind and onShow must be implemented. The
 * playback hooks do nothing by default, isPlaying returns false and getEpisode returns null.
 * This lets an ad holder receive the same calls as an episode holder.
 */
package com.bytedance.sdk.shortplay.detail.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.shortplay.detail.EpisodeItem;
import com.ss.ttvideoengine.Resolution;

public abstract class BaseDetailViewHolder extends RecyclerView.ViewHolder {
    public BaseDetailViewHolder(@NonNull View itemView) {
        super(itemView);
    }
    /**
     * payload is null for a full bind, otherwise it is the first payload of a partial update.
     */
    public abstract void bind(ListCell cell, Object payload);
    public abstract void onShow();
    public void onRecycle() {
    }
    public void setProgress(float progress) {
    }
    public void seekTo(int progress) {
    }
    public void pause() {
    }

    public void autoPause() {
    }
    public boolean isPlaying() {
        return false;
    }
    public void resume() {
    }
    public void stop() {
    }
    public void destroy() {
    }
    public void setResolution(Resolution resolution) {
    }
    public void setMute(boolean muted) {
    }

    public void setSpeed(float speed) {
    }

    public boolean hasPlayStarted() {
        return false;
    }
    public EpisodeItem getEpisode() {
        return null;
    }

}
