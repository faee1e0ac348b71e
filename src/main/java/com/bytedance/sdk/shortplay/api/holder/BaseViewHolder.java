/*
 * The Kotlin detail player's page holder (VideoViewHolder): the calls its adapter and fragment make on a page.
 */
package com.bytedance.sdk.shortplay.api.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.data.VideoData;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** payload is null for a full bind, otherwise the first payload of a partial update. */
    public abstract void onBind(VideoData item, Object payload);

    public abstract EpisodeData getItem();

    public abstract void display();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void destroy();

    public abstract void seekTo(int seconds);

    public abstract void setMuted(boolean muted);

    public abstract void setSpeed(float speed);
}
