/*
 * Runs as a named AsyncRunner task that merges a freshly loaded feed list into the detail adapter.
 * Each loaded EpisodeItem replaces the episode of the EpisodeCell with the same index. The adapter
 * is then told which span of positions changed. Last, the video engine pool's preload list is
 * rebuilt from every episode cell in adapter order. In single-item mode, only the cell at position
 * 0 can be updated, and only for the configured start index.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.detail.adapter.DetailAdapter;
import com.bytedance.sdk.shortplay.detail.adapter.ListCell;

import java.util.ArrayList;
import java.util.List;

final class UpdateEpisodesTask  extends AsyncRunner.NamedRunnable {
    final DetailFragment fragment;
    final PSSDK.FeedListLoadResult result;

    UpdateEpisodesTask(DetailFragment fragment, String name, PSSDK.FeedListLoadResult result) {
        super(name);
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        if (fragment.isActivityInvalid()) {
            return;
        }
        if (!result.dataList.isEmpty()) {
            DetailAdapter adapter = fragment.adapter;
            List<EpisodeItem> dataList = result.dataList;
            if (dataList != null && !dataList.isEmpty()) {
                // -1 means nothing has matched yet. Start keeps the first matched position and end
                // the latest one, so the notified range covers everything between them, including
                // cells that did not change.
                int changedStartPos = -1;
                int changedEndPos = 0;
                for (EpisodeItem item : dataList) {
                    int index = item.episodeData.index;
                    if (adapter.config.playSingleItem) {
                        // 单集播放
                        if (index == adapter.config.startPlayIndex && !adapter.items.isEmpty()) {
                            ListCell cell = adapter.items.get(0);
                            if (cell instanceof com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell) {
                                com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell episodeItem = (com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell) cell;
                                if (episodeItem.episode.episodeData.index == index) {
                                    episodeItem.episode = item;
                                    changedStartPos = 0;
                                    changedEndPos = 0;
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else if (index > 0 && index <= adapter.items.size()){
                        // 从 index - 1 的位置开始查找同一集
                        for (int i=index-1; i < adapter.items.size(); i++) {
                            // Episode index n is looked for from position n-1 onward, because ad
                            // cells placed before it push it further down. For example, index 3
                            // with one ad cell ahead of it sits at position 3. The scan stops at
                            // the first match.
                            ListCell cell = adapter.items.get(i);
                            if (cell instanceof com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell) {
                                com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell episodeItem = (com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell) cell;
                                if (episodeItem.episode.episodeData.index == index) {
                                    episodeItem.episode = item;

                                    if (changedStartPos == -1) {
                                        changedStartPos = i;
                                    }
                                    changedEndPos = i;
                                    break;
                                }
                            }
                        }
                        continue;
                    } else {
                        continue;
                    }
                    // Reached only after a single-item match on cell 0. No other cell can change
                    // in that mode, so the loop ends here.
                    break;
                }
                // For example, matches at positions 2 and 5 give notifyItemRangeChanged(2, 4).
                if (changedStartPos >= 0 && changedEndPos >= changedStartPos) {
                    int len = changedEndPos - changedStartPos + 1;
                    adapter.notifyItemRangeChanged(changedStartPos, len);
                }
            }
            // 更新预加载列表
            List<ListCell> items = fragment.adapter.items;
            // Ad cells are skipped, so the pool gets only episodes, in list order, including the
            // ones just merged above.
            List<EpisodeItem> vids = new ArrayList<>();
            for (ListCell item : items) {
                if (item instanceof com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell) {
                    com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell episodeItem = (com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell) item;
                    vids.add(episodeItem.episode);
                }
            }
            VideoEnginePool.setPreloadList(vids);
        }
    }
}
