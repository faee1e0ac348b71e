/*
 * Carries one episode's play-auth refresh onto a named background runnable and starts the chain by
 * waiting for SDK readiness through PlayAuthListener.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.api.PSSDK;

final class PlayAuthTask extends AsyncRunner.NamedRunnable {
    final PSSDK.ActionResultListener listener;
    final EpisodeItem episode;

    PlayAuthTask(String threadName, EpisodeItem episodeItem, PSSDK.ActionResultListener listener) {
        super(threadName);
        this.episode = episodeItem;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ShortPlayRequests.runWhenReady(new PlayAuthListener(this));
    }
}
