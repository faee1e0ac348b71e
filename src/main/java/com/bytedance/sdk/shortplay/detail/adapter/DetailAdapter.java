/*
 * Feeds a RecyclerView of episode pages and ad pages from the items list, which loadEpisodes fills
 * at construction. onCreateViewHolder records every holder it makes in holders. bindHolder marks
 * the holder at selectedPosition as the current one and exposes it. setVisible, setProgress and
 * getCurrentEpisodeInfo all forward to that current holder.
 */
package com.bytedance.sdk.shortplay.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.shortplay.detail.EpisodeItem;
import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.pssdk.publish_module.R;

import java.util.ArrayList;
import java.util.List;

public final class DetailAdapter extends RecyclerView.Adapter {

    public final PSSDK.DetailPageConfig config;
    private final DetailHost callback;
    public final List<ListCell> items = new ArrayList<>();
    public final List<BaseDetailViewHolder> holders = new ArrayList<>();
    /**
     * -1 means no page is selected, so no holder is exposed or made current until this is set.
     */
    public int selectedPosition = -1;
    public BaseDetailViewHolder currentHolder;
    boolean visible = true;
    public DetailAdapter(ShortPlay play, PSSDK.DetailPageConfig cfg, DetailHost callback) {
        this.config = cfg;
        this.callback = callback;
        loadEpisodes(play);
    }

    /**
     * For example, with selectedPosition 3, binding position 3 exposes that holder and makes it
     * currentHolder, while other positions are only bound.
     */
    private void bindHolder(@NonNull BaseDetailViewHolder holder, int position) {
        holder.bind(items.get(position), null);
        if (position == selectedPosition) {
            holder.onShow();
            currentHolder = holder;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseDetailViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                      int position, @NonNull List payloads) {
        // Only an empty payload list rebinds fully with exposure; otherwise just the first payload
        // is passed and exposure is skipped even at the selected position.
        if (payloads == null || payloads.isEmpty()) {
            bindHolder((BaseDetailViewHolder) holder, position);
        } else {
            ((BaseDetailViewHolder) holder).bind(items.get(position), payloads.get(0));
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    // View type 2 hosts a native ad, every other type an episode page.
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                       int viewType) {
        BaseDetailViewHolder holder;
        if (viewType == 2) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            // Opaque black shows behind the ad view wherever it leaves the page uncovered.
            frame.setBackgroundColor(0xFF000000);
            holder = new NativeAdViewHolder(frame);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pssdk_play_detail_item, parent, false);
            holder = new DetailViewHolder(view, this, config, callback);
        }
        // Holders are only ever added here, so the list keeps every holder this adapter has
        // created.
        holders.add(holder);
        return holder;
    }

    @Nullable
    public final EpisodeItem getCurrentEpisodeInfo() {
        return currentHolder != null ? currentHolder.getEpisode() : null;
    }

    // Builds one cell per episode, or only the start episode in single-item mode.
    public final void loadEpisodes(ShortPlay play) {
        items.clear();
        // Example: with startPlayIndex 5 and no episode of index 5 in play.episodes, the list gets
        // a single placeholder cell built from new EpisodeData(5).
        if (config.playSingleItem) {
            ArrayList<EpisodeData> data = play.episodes;
            if (data != null) {
                for (EpisodeData ein : data) {
                    if (ein.index == config.startPlayIndex) {
                        items.add(new EpisodeCell(play, ein));
                        break;
                    }
                }
            }
            if (items.isEmpty()) {
                items.add(new EpisodeCell(play, new EpisodeData(config.startPlayIndex)));
            }
        } else {
            // Episode i goes to position i - 1, so a total of 3 fills positions 0 to 2, and a
            // total of 0 or less leaves the list empty.
            for (int i = 1; i <= play.total; i++) {
                items.add(new EpisodeCell(play, new EpisodeData(i)));
            }
            ArrayList<EpisodeData> data = play.episodes;
            if (data != null) {
                for (EpisodeData ein : data) {
                    // Indexes outside 1 to size are dropped, and for a duplicate index the last
                    // entry wins. The cast holds because only episode cells exist at this point.
                    if (ein.index > 0 && ein.index <= items.size()) {
                        ((EpisodeCell) items.get(ein.index - 1)).episode.episodeData = ein;
                    }
                }
            }
        }
    }

    public final void setVisible(boolean visible) {
        // Repeating the current value does nothing, so the holder's text is toggled only on a real
        // change.
        if (visible !=this.visible) {
            this.visible = visible;
            if (currentHolder instanceof DetailViewHolder) {
                ((DetailViewHolder) currentHolder).setInfoVisible(visible);
            }
        }
    }

    public final void setVideoSpeed(float speed) {
        if (currentHolder != null) {
            currentHolder.setSpeed(speed);
        }
    }

    public final void setProgress(float ms) {
        if (currentHolder != null) {
            currentHolder.setProgress(ms);
        }
    }

    public final int findPositionByIndex(int index) {
        if (index > 0) {
            // Scanning starts at index - 1, where that episode sits when only episode cells come
            // before it, and moves forward past other cells. In single-item mode the only cell is
            // at position 0, so the loop starts there.
            for (int i = config.playSingleItem ? 0 : index - 1; i < items.size(); i++) {
                ListCell item = items.get(i);
                if (item instanceof EpisodeCell && ((EpisodeCell) item).episode.episodeData.index == index) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

}
