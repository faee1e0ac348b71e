/*
 * Common base for the detail list's holders. Only bind and onExposed must be implemented. The
 * playback hooks do nothing by default, isPlaying returns false and getEpisodeInfo returns null.
 * This lets an ad holder receive the same calls as an episode holder.
 */
package com.bytedance.sdk.shortplay.detail.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.shortplay.detail.EpisodeItem;
import com.ss.ttvideoengine.Resolution;

public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {
    public BaseViewHolder2(@NonNull View itemView) {
        super(itemView);
    }
    /**
     * payload is null for a full bind, otherwise it is the first payload of a partial update.
     */
    public abstract void bind(ListCell cell, Object payload);
    public abstract void onExposed();
    public void onRecycle() {
    }
    public void setProgress(float progress) {
    }
    public void onSeek(int progress) {
    }
    public void onPause() {
    }
    public boolean isPlaying() {
        return false;
    }
    public void onResume() {
    }
    public void onStop() {
    }
    public void onDestroy() {
    }
    public void setResolution(Resolution resolution) {
    }
    public void setMuted(boolean muted) {
    }
    public EpisodeItem getEpisodeInfo() {
        return null;
    }

}
