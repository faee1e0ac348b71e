/*
 * Shows an ad cell's ready-made view inside a full-size frame and reports one impression per cell.
 * The adapter calls bind with an AdCell, then calls onShow when that position is the selected
 * one. onRecycle drops the cell reference, so a recycled holder reports nothing until it is bound
 * again.
 */
package com.bytedance.sdk.shortplay.detail.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.shortplay.detail.AdShowEvent;
import com.bytedance.sdk.shortplay.detail.EventTracker;
import com.bytedance.sdk.shortplay.api.ShortPlay;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdViewHolder extends BaseDetailViewHolder {
    private AdCell item;

    public NativeAdViewHolder(@NonNull FrameLayout view) {
        super(view);
    }

    // Reports the ad impression only once per cell.
    @Override
    public final void onShow() {
        if (item == null) return;
        // The shown flag lives on the cell, not the holder, so binding the same cell to another
        // holder does not report it a second time.
        if (!item.shown) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("index", item.index);
            } catch (JSONException ignored) {
            }
            ShortPlay play = item.play;
            // When there is no tracker instance or no play, nothing is sent, yet shown is still
            // set below, so that cell is never reported later.
            if (EventTracker.appLog != null && play != null) {
                AdShowEvent event = new AdShowEvent(extra, play);
                EventTracker.track("native_ad_show", null, null, event);
            }
            item.shown = true;
        }

    }

    @Override
    public final void onRecycle() {
        super.onRecycle();
        if (item != null) {
            item = null;
        }
    }

    // Moves the ad view out of any previous parent into this holder's container.
    @Override
    public final void bind(ListCell cell, Object payload) {
        // Any other cell type leaves both the container and item unchanged.
        if (!(cell instanceof AdCell)) return;
        View view = itemView;
        if (itemView instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
            View adView = ((AdCell) cell).view;
            // A View can have only one parent, and addView throws if adView is still attached
            // elsewhere.
            ViewParent vg = adView.getParent();
            if (vg instanceof ViewGroup) {
                ((ViewGroup) vg).removeView(adView);
            }
            ((ViewGroup) view).addView(adView, new ViewGroup.LayoutParams(-1, -1));
        }
        item = (AdCell) cell;
    }

}
