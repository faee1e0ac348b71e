/*
 * Holds one ad page's data: the play, its index, the ad view and a mutable shown flag. View type 2
 * makes the adapter create a NativeAdViewHolder for it.
 */
package com.bytedance.sdk.shortplay.detail.adapter;

import android.view.View;

import com.bytedance.sdk.shortplay.api.ShortPlay;

public final class AdCell implements ListCell {
    public final ShortPlay play;
    public final int index;
    public final View view;
    public boolean shown;

    public AdCell(ShortPlay play, int index, View view) {
        this.play = play;
        this.index = index;
        this.view = view;
    }

    @Override
    public final int getViewType() {
        return 2;
    }
}
