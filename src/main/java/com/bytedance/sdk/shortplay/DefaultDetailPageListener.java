/*
 * The page listener a detail page uses when the app gives none: it blocks no episode and adds no control view.
 */
package com.bytedance.sdk.shortplay;

import android.view.View;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;

import java.util.List;

public final class DefaultDetailPageListener implements PSSDK.ShortPlayDetailPageListener {
    @Override
    public void onVideoPlayCompleted(ShortPlay curShortPlay, int episodeIndex) {
    }

    @Override
    public void onShortPlayPlayed(ShortPlay curShortPlay, int episodeIndex) {
    }

    @Override
    public void onProgressChange(ShortPlay curShortPlay, int episodeIndex, int current, int duration) {
    }

    @Override
    public void onVideoInfoFetched(ShortPlay shortPlay, int episodeIndex, PSSDK.VideoPlayInfo info) {
    }

    @Override
    public void onVideoPlayStateChanged(ShortPlay curShortPlay, int episodeIndex, int state) {
    }

    @Override
    public void onItemSelected(int episodeIndex, ItemType type, int drawAdPosition) {
    }

    @Override
    public boolean onPlayFailed(PSSDK.ErrorInfo info) {
        return false;
    }

    @Override
    public void onEnterImmersiveMode() {
    }

    @Override
    public void onExitImmersiveMode() {
    }

    @Override
    public boolean isNeedBlock(ShortPlay curShortPlay, int episodeIndex) {
        return false;
    }

    @Override
    public void showAdIfNeed(ShortPlay dramaInfo, int dramaPositionInIndex, PSSDK.ShortPlayBlockResultListener listener) {
    }

    @Override
    public List<View> onObtainPlayerControlViews() {
        return null;
    }
}
