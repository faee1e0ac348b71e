/*
 * A Runnable that, unless the fragment's activity is no longer valid, sets the fragment's title
 * view to the psssdk_detail_title string formatted with the episode's index.
 */
package com.bytedance.sdk.shortplay.detail;

import com.pssdk.publish_module.R;

final class TitleUpdateTask implements Runnable {
    final DetailFragment fragment;

    final EpisodeItem episode;

    TitleUpdateTask(DetailFragment fragment, EpisodeItem episode) {
        super();
        this.fragment = fragment;
        this.episode = episode;
    }

    public final void run() {
        if (fragment.isActivityInvalid()) {
            return;
        }
        String title = fragment.getString(R.string.psssdk_detail_title, episode.episodeData.index);
        fragment.titleView.setText(title);
    }

}
