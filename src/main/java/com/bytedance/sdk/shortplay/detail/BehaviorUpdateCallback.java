/*
 * Applies the like and collect counts from a behavior request to the detail page's episode cells.
 * onSuccess gets a map keyed by each episode's vid and id joined with +, then posts to the main
 * thread. There, every EpisodeCell with a matching entry has its episode and play fields
 * overwritten and is notified with the behavior as payload. The fragment is checked before and
 * after the post, since the page can close in between.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.detail.adapter.DetailAdapter;
import com.bytedance.sdk.shortplay.detail.adapter.ListCell;

import java.util.HashMap;

final class BehaviorUpdateCallback  implements ShortPlayRequests.BehaviorCallback {

    final DetailFragment fragment;

    BehaviorUpdateCallback(DetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onFail() {
        if (fragment.isActivityInvalid()) {
            return;
        }
    }

    @Override
    public final void onSuccess(Object data) {
        final HashMap resultMap = (HashMap) data;
        if (fragment.isActivityInvalid()) {
            return;
        }
        AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("update-behavior-data") {
            @Override
            public final void run() {
                // The adapter can be gone by the time the main thread runs this, so it is checked
                // again here.
                if (fragment.isActivityInvalid() || fragment.adapter == null) {
                    return;
                }
                final DetailAdapter adapter = fragment.adapter;
                for (int i = 0; i < adapter.items.size(); ++i) {
                    ListCell cell = adapter.items.get(i);
                    if (!(cell instanceof com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell)) {
                        continue;
                    }
                    com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell episodeItem = (com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell) cell;
                    EpisodeItem item = episodeItem.episode;
                    if (item == null) {
                        continue;
                    }
                    // Episodes with no entry in the map keep the counts they already had.
                    ShortPlayRequests.ViewBehavior behavior = (ShortPlayRequests.ViewBehavior) resultMap.get(item.episodeData.vid + item.episodeData.id);
                    if (behavior == null) {
                        continue;
                    }
                    item.episodeData.totalLikeCount = behavior.likeCount;
                    item.episodeData.isLiked = behavior.isLiked;
                    item.shortPlay.totalCollectCount = behavior.collectCount;
                    item.shortPlay.isCollected = behavior.isCollected;
                    adapter.notifyItemChanged(i, behavior);
                }
            }
        });
    }

}
