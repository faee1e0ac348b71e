/*
 * Runs a vertically paged short-play detail screen. setData stores the play, the page config and
 * the listener, and it must run before onCreateView, because the ViewPager2 and DetailAdapter are
 * only built when a config is present. Each settled page goes through selectPage, which swaps the
 * active holder, updates the title, records when the episode was shown and inserts draw-ad cells
 * next to configured episode indexes. loadAroundItem fetches episodes lazily in index ranges and
 * shares loadingIndexes with FeedCallback, so a failed range can be requested again. Player events
 * from the holders are forwarded to the host listener, and they drive an idle timer on a
 * main-thread handler that switches immersive mode on and off.
 */
package com.bytedance.sdk.shortplay.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.shortplay.DefaultDetailPageListener;
import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.ShortPlayFragment;
import com.bytedance.sdk.shortplay.detail.adapter.AdCell;
import com.bytedance.sdk.shortplay.detail.adapter.BaseDetailViewHolder;
import com.bytedance.sdk.shortplay.detail.adapter.DetailAdapter;
import com.bytedance.sdk.shortplay.detail.adapter.DetailHost;
import com.bytedance.sdk.shortplay.detail.adapter.EpisodeCell;
import com.bytedance.sdk.shortplay.detail.adapter.ListCell;
import com.bytedance.sdk.shortplay.config.ExperimentConfig;
import com.pssdk.publish_module.R;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DetailFragment extends ShortPlayFragment implements Handler.Callback, DetailHost {
    /**
     * Static, so it is shared by every instance; it is written inside the task that setResolution
     * dispatches.
     */
    public static Resolution currentResolution = null;
    /**
     * Set on each onResume once a play and an adapter exist. onDestroy clears it only while it
     * still points at this fragment, so a newer fragment's entry survives an older fragment being
     * destroyed.
     */
    private static WeakReference<DetailFragment> currentInstance;
    @Nullable
    DetailAdapter adapter;
    /**
     * Ensures the jump to the configured start page in onResume happens only on the first resume.
     */
    private boolean firstResumed;
    /**
     * Holds the current immersive state. enterImmersive sets it and applyImmersive clears it.
     */
    private boolean immersive;
    /**
     * Set by requestStartImmersiveMode. While it is true, the idle timer is not scheduled and
     * applyImmersive exits only when forced.
     */
    private boolean immersiveRequested;
    private boolean muted;
    private PSSDK.ShortPlayDetailPageListener listener;
    @Nullable
    private PSSDK.DetailPageConfig detailConfig;
    private ShortPlay shortPlay;
    private View closeButton;
    private FrameLayout bottomContainer;
    private boolean controlViewsReported;
    /**
     * Kept so that onShortPlayPlayed can apply a speed other than 1.0 again each time a new
     * episode starts playing.
     */
    private float videoSpeed;
    private boolean resumed;
    /**
     * Stays false until the episode at pendingStartIndex reports state 1. Until then
     * getStartPlayTimeSeconds returns the configured start time for that episode.
     */
    private boolean startPlayHandled;
    ViewPager2 viewPager;
    /**
     * The page most recently requested through setCurrentPage. While it is not -1, selectPage
     * treats the change as programmatic and skips the swipe report, then resets it to -1.
     */
    private int pendingPageIndex;
    /**
     * True only when text visibility entries 1, 2 and 3 are all false. It blocks both scheduling
     * and leaving immersive mode.
     */
    private boolean titleHidden;
    TextView titleView;
    /**
     * Runs on the main looper with this fragment as callback. Message 1 is the idle timeout that
     * handleMessage turns into enterImmersive.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Indexes the listener reported as not blocked, or that an unlock ad opened. isNeedBlock asks
     * the listener again only for indexes missing here.
     */
    private final Set<Integer> unlockedIndexes = new HashSet();
    /**
     * Episode indexes after which a draw ad should be inserted. setData fills it, and selectPage
     * removes an index once its ad view has been inserted.
     */
    private final HashSet<Integer> adPositions = new HashSet<>();
    /**
     * Indexes for which onPrepareAd has already been called, so each one is prepared at most once.
     */
    private final HashSet<Integer> adPrepared = new HashSet<>();
    /**
     * Maps an episode index to the AdCell built for it, so the cell can be reused instead of built
     * again.
     */
    private final HashMap<Integer, AdCell> itemMap = new HashMap<>();
    /**
     * Indexes that have been requested. Entries stay after a successful load, so a loaded index is
     * not requested again. FeedCallback.onFail removes its range directly rather than through
     * postToMain, which is why the set is synchronized.
     */
    private final Set<Integer> loadingIndexes = Collections.synchronizedSet(new HashSet());
    /**
     * Maps an episode index to the elapsedRealtime value at which it was last selected or resumed.
     * getLastShownTime reads it.
     */
    private final ConcurrentHashMap<Integer, Long> lastShownTimes = new ConcurrentHashMap<>();
    /**
     * The episode index whose first playback should start at startPlayAtTimeSeconds. setData and
     * startPlayAt set it.
     */
    private int pendingStartIndex;

    @Nullable private PSSDK.DrawAdProvider drawAdProvider = null;
    /**
     * A random UUID created once per fragment instance. It is passed to EventTracker.report and
     * returned by getSessionId.
     */
    private final String sessionId;

    public DetailFragment() {
        // -1 means no programmatic page change is pending.
        this.pendingPageIndex = -1;
        this.videoSpeed = 1.0f;
        PSSDK.Config config = AppContext.getConfig();
        if (config != null && config.debug) {
            Logger.log("fragment <init>, ", this, ", vod_did=", TTVideoEngine.getDeviceID());
        }
        this.sessionId = UUID.randomUUID().toString();
    }

    /**
     * Handles the result of one episode-range request. It holds the fragment weakly, so a pending
     * request does not keep a destroyed fragment reachable, and it stamps each returned item with
     * the request time and the response time.
     */
    static final class FeedCallback implements ShortPlayRequests.FeedListCallback<EpisodeItem> {
        private final WeakReference<DetailFragment> fragmentRef;
        private final int startIndex;
        private final int count;
        private final long requestedAt;
        private final Set<Integer> indexes;

        public FeedCallback(int startIndex, int count, Set<Integer> indexes, DetailFragment fragment) {
            this.startIndex = startIndex;
            this.count = count;
            this.indexes = indexes;
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public final void onFail(PSSDK.ErrorInfo info) {
            // The range is released from the shared loading set before the fragment check, so the
            // range is freed even when the fragment is gone. For example, startIndex 4 with count
            // 3 removes 4, 5 and 6, which lets loadAroundItem request them again.
            for (int index = this.startIndex; index < this.startIndex + count; index++) {
                this.indexes.remove(index);
            }
            DetailFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // The UI side of the failure runs on the main thread through FeedLoadFailTask.
            AsyncRunner.postToMain(new FeedLoadFailTask(fragment, "onFail", this.startIndex, this.count, info));
        }

        @Override
        public final void onSuccess(PSSDK.FeedListLoadResult<EpisodeItem> result) {
            DetailFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Every item in a batch gets the same end time, while the start time is the moment the
            // callback was constructed.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            for (EpisodeItem itemWrapper : result.dataList) {
                itemWrapper.netStartTime = this.requestedAt;
                itemWrapper.netEndTime = elapsedRealtime;
            }
            // Appending to the list is posted to the main thread. Only results served from cache
            // then trigger a loadBehavior request for their vids, and that request reports to
            // BehaviorUpdateCallback.
            AsyncRunner.postToMain(new UpdateEpisodesTask(fragment, "appendData", result));
            if (result.fromCache) {
                ArrayList<String> vids = new ArrayList<>();
                for (EpisodeItem item : result.dataList) {
                    vids.add(item.episodeData.vid);
                }
                ShortPlayRequests.loadBehavior(vids, new BehaviorUpdateCallback(fragment));
            }
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Logger.log("fragment <onAttach>, ", this);
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("fragment <onCreateView>, ", this);
        View view = inflater.inflate(R.layout.pssdk_detail_fragment, container, false);
        // Without a config from setData, the bare layout is returned and the pager, adapter, title
        // and close button fields are never assigned.
        if (this.detailConfig == null) {
            return view;
        }
        viewPager = (ViewPager2) view.findViewById(R.id.pssdk_vp2);
        adapter = new DetailAdapter(shortPlay, detailConfig, this);
        viewPager.setAdapter(adapter);
        // Makes sure selectPage runs once per settled page. lastPage remembers the page last
        // passed to selectPage, and scrollState the latest ViewPager2 scroll state, where 0 is
        // idle.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private int lastPage = -1;
            private int scrollState = 0;

            @Override
            public final void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                this.scrollState = state;
                // When a swipe ends, selectPage runs only if the page actually changed. For
                // example, a swipe from 2 to 3 calls selectPage(3, 2) once the state returns to 0.
                if (state == 0) {
                    int index = DetailFragment.this.viewPager.getCurrentItem();
                    if (this.lastPage != index) {
                        DetailFragment.selectPage(DetailFragment.this, index, this.lastPage);
                        this.lastPage = index;
                    }
                }
            }

            @Override
            public final void onPageSelected(int position) {
                super.onPageSelected(position);
                // Covers selections that arrive while the pager is idle, such as setCurrentItem
                // without smooth scrolling. Selections made during a drag or a settle wait for the
                // idle callback above.
                if (this.scrollState == 0 && this.lastPage != position) {
                    DetailFragment.selectPage(DetailFragment.this, position, this.lastPage);
                    this.lastPage = position;
                }
            }
        });
        this.titleView = (TextView) view.findViewById(R.id.pssdk_detail_page_title);
        this.closeButton = view.findViewById(R.id.pssdk_detail_close);
        this.bottomContainer = (FrameLayout) view.findViewById(R.id.pssdk_detail_bottom_container);
        PSSDK.DetailPageConfig config = this.detailConfig;
        if (config != null) {
            // The bottom container is shown only when displayBottomView is true. setData may
            // already have forced that flag off through the experiment setting.
            this.bottomContainer.setVisibility(config.displayBottomView ? View.VISIBLE : View.GONE);
            PSSDK.DetailPageConfig config2 = this.detailConfig;
            // The title and close button stay visible unless hideLeftTopCloseAndTitle is set or
            // text visibility entry 1 is false. Entry 1's size, color and typeface are applied
            // only when set: a size above 0, a non-zero color and a non-null typeface.
            if (!config2.hideLeftTopCloseAndTitle && config2.textVisibility.get(1, true)) {
                int textSize = this.detailConfig.textSizes.get(1, -1);
                if (textSize > 0) {
                    this.titleView.setTextSize(textSize);
                }
                int textColor = this.detailConfig.textColors.get(1, 0);
                if (textColor != 0) {
                    this.titleView.setTextColor(textColor);
                }
                Typeface typeface = this.detailConfig.textTypeFaces.get(1, null);
                if (typeface != null) {
                    this.titleView.setTypeface(typeface);
                }
                // If a closeListener exists and returns true, the click is consumed. Otherwise the
                // host activity finishes, if there is one.
                this.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        boolean swallowClick = false;
                        if (DetailFragment.this.detailConfig != null && DetailFragment.this.detailConfig.closeListener != null) {
                            swallowClick = DetailFragment.this.detailConfig.closeListener.onCloseClicked();
                        }
                        if (!swallowClick) {
                            Activity activity = DetailFragment.this.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                });
            } else {
                // Hiding both views here matches the same condition that applyImmersive checks
                // before showing them again.
                this.closeButton.setVisibility(View.GONE);
                this.titleView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.log("fragment <onDestroy>, ", this);
        // Cleanup runs only when setData has run. Each holder is destroyed, and the adapter's
        // selection is reset to the state of having no current holder.
        if (shortPlay != null) {
            DetailAdapter adapter = this.adapter;
            if (adapter != null) {
                for (BaseDetailViewHolder holder : adapter.holders) {
                    holder.destroy();
                }
                adapter.holders.clear();
                adapter.currentHolder = null;
                adapter.selectedPosition = -1;
            }
            // The static reference is cleared only if it still names this instance.
            if (currentInstance != null && this == currentInstance.get()) {
                currentInstance = null;
            }
            HashMap<Integer, AdCell> values = this.itemMap;
            values.values();
            this.adPositions.clear();
            // The draw-ad provider from the config is told the page is going away.
            if (this.drawAdProvider != null) {
                this.drawAdProvider.onDestroy();
            }
        }
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final int getStartPlayTimeSeconds(EpisodeItem itemWrapper) {
        Object obj;
        // The configured start time is handed out only for the episode matching pendingStartIndex,
        // and only until that episode's first state-1 event sets startPlayHandled. Every other
        // call gets 0, including when the item or config is null.
        if (!this.startPlayHandled && itemWrapper != null && this.detailConfig != null && itemWrapper.episodeData.index == this.pendingStartIndex) {
            obj = this.detailConfig.startPlayAtTimeSeconds;
        } else {
            obj = 0;
        }
        return ((Integer) obj).intValue();
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final long getLastShownTime(EpisodeItem episodeItem) {
        if (episodeItem == null) {
            return 0L;
        }
        // Returns 0 for an episode that has never been selected or resumed.
        Long n = this.lastShownTimes.get(episodeItem.episodeData.index);
        return n != null ? n.longValue() : 0L;
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final ShortPlayFragment getFragment() {
        return this;
    }

    public static DetailFragment getCurrentInstance() {
        // Returns null when no fragment has resumed with data, or when the last one has been
        // destroyed or collected.
        if (DetailFragment.currentInstance == null) {
            return null;
        }
        return DetailFragment.currentInstance.get();
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final String getSessionId() {
        return this.sessionId;
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final String getScene() {
        // Returns "1" in single-item mode and "2" otherwise.
        return detailConfig.playSingleItem ? "1" : "2";
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final boolean isMuted() {
        return this.muted;
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final boolean isPageResumed() {
        return this.resumed;
    }

    // Requests the episode and, unless single-item mode, widens the range to not yet loading neighbours.
    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final void loadAroundItem(EpisodeItem item) {
        // Indexes already requested are skipped entirely, whether they are still in flight or
        // already loaded.
        if (this.loadingIndexes.contains(item.episodeData.index)) {
            return;
        }
        // In single-item mode exactly one index, the episode itself, is requested.
        int maxLoadRange = 1;
        int startIndex = item.episodeData.index;

        if (!this.detailConfig.playSingleItem) {
            int expNum = 5;
            // The expand radius comes from experiment config. Values outside 0 to 10 fall back to
            // 5, and 0 keeps the range at the single episode.
            int config = ExperimentConfig.getConfigInt("detail_req_page_size_expand_radius", 5);
            if (config >= 0 && config <= 10) {
                expNum = config;
            }
            int canGetL = 1;
            int canGetR = 1;
            maxLoadRange = 1;
            // Each round grows the range by at most one on each side. The left edge stops above
            // index 1 or at an index already loading, and the right edge stops at shortPlay.total
            // or at a loading index. For example, index 10 with total 40, radius 5 and nothing
            // loading gives startIndex 5 and range 11, covering 5 to 15.
            for (int i = 1; i <= expNum; i++) {
                if (canGetL == 1) {
                    int left = startIndex - 1;
                    if (left > 0 && !this.loadingIndexes.contains(left)) {
                        startIndex--;
                        maxLoadRange++;
                    } else {
                        canGetL = 0;
                    }
                }
                if (canGetR == 1) {
                    // startIndex plus maxLoadRange is always one past the current right edge. When
                    // the left edge grew, both values moved together, so the right edge itself did
                    // not move.
                    int right = startIndex + maxLoadRange;
                    if (right <= this.shortPlay.total && !this.loadingIndexes.contains(right)) {
                        maxLoadRange++;
                    } else {
                        canGetR = 0;
                    }
                }
                if (canGetR == 0 && canGetL == 0) {
                    break;
                }
            }
        }
        // The whole range is marked before the request, so overlapping calls skip these indexes.
        // FeedCallback removes them again only on failure.
        for (int k = startIndex; k < startIndex + maxLoadRange; k++) {
            this.loadingIndexes.add(k);
        }
        ShortPlayRequests.loadEpisodeList(this.shortPlay, startIndex, maxLoadRange, new FeedCallback(startIndex, maxLoadRange, this.loadingIndexes, this), true);
    }

    /**
     * Both startPlayIndex entry points end here. The index must lie within 1 to total, and a
     * negative time is clamped to 0. If the requested episode is already current, the method only
     * seeks.
     */
    private void startPlayAt(int index, int timeSeconds) {
        if (shortPlay == null || adapter == null || detailConfig == null) {
            return;
        }
        if (index <= 0 || index > shortPlay.total) {
            Logger.log("startPlayIndex: invalid index ", Integer.valueOf(index), ",", this);
            return;
        }
        if (timeSeconds < 0) {
            timeSeconds = 0;
        }
        EpisodeItem current = adapter.getCurrentEpisodeInfo();
        if (current != null && current.episodeData.index == index) {
            setCurrentPlayTimeSeconds(timeSeconds);
            return;
        }

        // Single-item mode has one page, so the config's start index and time are rewritten. The
        // adapter then reloads the play and rebinds position 0, and the holder picks up the new
        // start time through getStartPlayTimeSeconds.
        if (detailConfig.playSingleItem) {
            pendingStartIndex = index;
            detailConfig.startPlayIndex = index;
            detailConfig.startPlayAtTimeSeconds = timeSeconds;
            startPlayHandled = false;
            adapter.loadEpisodes(shortPlay);
            adapter.notifyItemChanged(0);
        } else {
            // In list mode the episode must already have an adapter position; if it has none, the
            // call is only logged. setCurrentPage marks the move as programmatic, and
            // applyImmersive(false) leaves immersive mode unless immersive mode was explicitly
            // requested.
            int position = adapter.findPositionByIndex(index);
            if (position >= 0) {
                pendingStartIndex = index;
                detailConfig.startPlayAtTimeSeconds = timeSeconds;
                startPlayHandled = false;
                setCurrentPage(position, false);
                applyImmersive(false);
                return;
            }
            Logger.log("requestStartPlayIndex: invalid position, ", Integer.valueOf(index), ",", this);
        }
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final boolean isNeedBlock(ShortPlay shortPlay, int index) {
        // With no listener nothing is blocked. Only negative answers are cached, so a blocked
        // index is checked with the listener again on every call.
        if (listener != null) {
            if (unlockedIndexes.contains(index)) {
                return false;
            }
            boolean need = listener.isNeedBlock(shortPlay, index);
            if (!need) {
                unlockedIndexes.add(index);
            }
            return need;
        }
        return false;
    }

    protected final boolean isActivityInvalid() {
        // A missing or finishing activity counts as invalid, and most public controls return early
        // on it.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            Logger.log("activity is not safe, " + this);
            return true;
        }
        return false;
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final void restoreImmersive() {
        applyImmersive(false);
    }

    private void setCurrentPage(int page, boolean smooth) {
        // pendingPageIndex is set before setCurrentItem because setCurrentItem can trigger
        // selectPage, which must see that the change came from code and not from a swipe.
        pendingPageIndex = page;
        viewPager.setCurrentItem(page, smooth);
    }

    @Override
    public final void showUnlockAd(final EpisodeItem itemWrapper, final PSSDK.ShortPlayBlockResultListener listener) {
        // Without a host listener, the unlock request is dropped and the caller's listener never
        // hears back.
        if (this.listener == null) {
            return;
        }
        this.listener.showAdIfNeed(shortPlay, itemWrapper.episodeData.index, new PSSDK.ShortPlayBlockResultListener() {
            @Override
            public final void onShortPlayUnlocked() {
                // The unlock is recorded and timestamped even while the page is paused, but the
                // caller's listener is notified only while resumed.
                Logger.log("onShortPlayUnlocked: ", itemWrapper.episodeData.index + ", ", this);
                DetailFragment.this.unlockedIndexes.add(itemWrapper.episodeData.index);
                itemWrapper.unlockEndTime = SystemClock.elapsedRealtime();
                if (DetailFragment.this.resumed) {
                    listener.onShortPlayUnlocked();
                }
            }
        });
    }

    // Handles a settled page: reports the swipe direction, switches the active holder and inserts draw ads nearby.
    static void selectPage(DetailFragment fragment, int page, int lastPage) {
        if (fragment.adapter == null || fragment.isActivityInvalid()) {
            return;
        }
        DetailAdapter adapter = fragment.adapter;
        EpisodeItem current = adapter.getCurrentEpisodeInfo();
        // A swipe is reported only when there was a previous page, a current episode is known and
        // the change was not programmatic. Code 2 is reported for a higher page and code 1 for a
        // lower one.
        if (lastPage >= 0 && current != null && fragment.pendingPageIndex == -1) {
            if (page > lastPage) {
                EventTracker.report(2, fragment.sessionId, current);
            } else if (page < lastPage) {
                EventTracker.report(1, fragment.sessionId, current);
            }
        }
        fragment.pendingPageIndex = -1;
        EpisodeItem episodeData = null;
        // The bound holder whose adapter position equals page becomes current, while the old
        // holder is stopped and the new one receives onShow. If no bound holder matches,
        // currentHolder becomes null.
        if (adapter.selectedPosition != page) {
            adapter.selectedPosition = page;
            BaseDetailViewHolder targetHolder = null;
            Iterator<BaseDetailViewHolder> it = adapter.holders.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                BaseDetailViewHolder itemViewHolder = it.next();
                if (itemViewHolder.getAdapterPosition() == page) {
                    targetHolder = itemViewHolder;
                    break;
                }
            }
            if (adapter.currentHolder != null && adapter.currentHolder != targetHolder) {
                adapter.currentHolder.stop();
            }
            if (targetHolder != null && targetHolder != adapter.currentHolder) {
                targetHolder.onShow();
            }
            adapter.currentHolder = targetHolder;
        }
        // Only episode cells supply episodeData. An ad cell leaves it null, which clears the title
        // below.
        if (page >= 0 && page < adapter.items.size()) {
            ListCell listCell = adapter.items.get(page);
            if (listCell instanceof EpisodeCell) {
                episodeData = ((EpisodeCell) listCell).episode;
            }
        }
        if (episodeData != null) {
            fragment.lastShownTimes.put(episodeData.episodeData.index, SystemClock.elapsedRealtime());
            // At page 0, while the title view is in a layout pass, the text is posted through
            // TitleUpdateTask instead of being set directly.
            if (page != 0 || !fragment.titleView.isInLayout()) {
                fragment.titleView.setText(fragment.getString(R.string.psssdk_detail_title, episodeData.episodeData.index));
            } else {
                fragment.titleView.post(new TitleUpdateTask(fragment, episodeData));
            }
            if (fragment.drawAdProvider != null && !fragment.adPositions.isEmpty()) {
                int obtained = 0;
                // direction is 1 when moving forward or staying on the same page, and 0 when
                // moving back.
                int direction = page - lastPage >= 0 ? 1 : 0;
                int nextVid = episodeData.episodeData.index;

                // Scans up to five indexes from the current one in the swipe direction and
                // prepares only the first pending, unprepared ad position it finds. For example,
                // at index 7 moving forward with adPositions holding 9, it checks 7 and 8, then
                // prepares 9.
                for (int i = 5; i > 0; i--) {
                    if (fragment.adPositions.contains(nextVid) && !fragment.adPrepared.contains(nextVid)) {
                        fragment.drawAdProvider.onPrepareAd();
                        fragment.adPrepared.add(nextVid);
                        break;
                    }
                    nextVid += direction != 0 ? 1 : -1;
                }

                // Then looks at indexes from current minus 1 to current plus 1, capped at total.
                // For each one with a pending ad position and an adapter position, it asks the
                // provider for a view to place right after that episode's cell.
                int rangeStart = episodeData.episodeData.index - 1;
                while (rangeStart <= episodeData.episodeData.index + 1 && rangeStart <= fragment.shortPlay.total) {
                    int adapterPos = adapter.findPositionByIndex(rangeStart);
                    int insertPos = adapterPos + 1;
                    if (adapterPos >= 0 && fragment.adPositions.contains(rangeStart) && insertPos >= 0) {
                        View adView = fragment.drawAdProvider.onObtainAdView(insertPos, rangeStart);
                        if (adView != null) {
                            // A position is consumed only when a view is returned. A null view
                            // leaves the position pending, so it is tried again on a later
                            // selection.
                            fragment.adPositions.remove(rangeStart);
                            AdCell adCell = fragment.itemMap.get(rangeStart);
                            if (adCell == null) {
                                adCell = new AdCell(fragment.shortPlay, rangeStart, adView);
                                fragment.itemMap.put(rangeStart, adCell);
                            }
                            // Inserting shifts every later position by one. For example, when
                            // viewing index 5 at page 4 while index 4 sits at position 3 with a
                            // pending ad, insertPos is 4, which equals page, so the ad cell takes
                            // the current page's slot and NextPageTask is posted.
                            adapter.items.add(insertPos, adCell);
                            adapter.notifyItemInserted(insertPos);
                            if (insertPos == page) {
                                obtained = 1;
                            }
                        }
                    }
                    rangeStart++;
                }

                if (obtained != 0) {
                    fragment.viewPager.post(new NextPageTask(fragment, page));
                }
            }
        } else {
            fragment.titleView.setText("");
        }

        // Item type 1 is reported as VIDEO with its episode index. Any other type is reported as
        // AD with -1.
        int itemType = adapter.getItemViewType(page);
        int episodeIndex = -1;
        if (itemType == 1 && episodeData != null) {
            episodeIndex = episodeData.episodeData.index;
        }
        fragment.onItemSelected(page, itemType == 1 ? PSSDK.ShortPlayDetailPageListener.ItemType.VIDEO : PSSDK.ShortPlayDetailPageListener.ItemType.AD, episodeIndex);
    }

    private void enterImmersive() {
        // Acts only while resumed and not already immersive. The title and close button are
        // hidden, and the adapter is told its views are not visible.
        if (immersive || !resumed || adapter == null) {
            return;
        }
        immersive = true;
        closeButton.setVisibility(8);
        titleView.setVisibility(8);
        adapter.setVisible(false);
        onEnterImmersiveMode();
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final void appendReportParams(JSONObject params) {
        if (detailConfig != null) {
            // Failures while writing the two keys are swallowed, so the params may come back
            // without them.
            try {
                params.put("play_single_item", detailConfig.playSingleItem);
                params.put("start_play_index", detailConfig.startPlayIndex);
            } catch (Exception ignored) {
            }
        }
    }

    private void applyImmersive(boolean force) {
        // Does nothing when not immersive, when all title texts are hidden, or before setup.
        if (!immersive || titleHidden || adapter == null || detailConfig == null) {
            return;
        }
        // While immersive mode is explicitly requested, only a forced call from
        // requestStopImmersiveMode exits it. The title and close button come back only under the
        // same rule onCreateView uses, and any pending idle message is cancelled.
        if (!immersiveRequested || force) {
            immersive = false;
            if (!detailConfig.hideLeftTopCloseAndTitle && detailConfig.textVisibility.get(1, true)) {
                closeButton.setVisibility(0);
                titleView.setVisibility(0);
            }
            adapter.setVisible(true);
            handler.removeMessages(1);
            onExitImmersiveMode();
        }
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final void onEnterImmersiveMode() {
        if (listener != null) {
            listener.onEnterImmersiveMode();
        }
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final void onExitImmersiveMode() {
        if (listener != null) {
            listener.onExitImmersiveMode();
        }
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final void onItemSelected(int position, PSSDK.ShortPlayDetailPageListener.ItemType itemType, int episodeIndex) {
        Logger.log("onItemSelected", Integer.valueOf(position), itemType);
        if (listener != null) {
            listener.onItemSelected(position, itemType, episodeIndex);
        }
    }

    @Override // com.bytedance.sdk.shortplay.detail.adapter.DetailHost
    public final List<View> onObtainPlayerControlViews() {
        if (listener != null) {
            List<View> views = listener.onObtainPlayerControlViews();
            // The first non-empty list is reported once per fragment as controlview_add. Distinct
            // control view type values are joined with commas, in HashSet order, and views that do
            // not implement IControlView are ignored.
            if (views != null && !views.isEmpty() && !controlViewsReported) {
                controlViewsReported = true;
                EventTracker.track("controlview_add", null, shortPlay, new EventTracker.TrackParams() {
                    @Override
                    public final JSONObject toJson() {
                        try {
                            StringBuilder sb = new StringBuilder();
                            HashSet<Integer> keys = new HashSet<>();
                            for (View view : views) {
                                if (view instanceof PSSDK.IControlView) {
                                    PSSDK.ControlViewType type = ((PSSDK.IControlView) view).getControlViewType();
                                    if (type != null) {
                                        keys.add(type.type);
                                    }
                                }
                            }
                            for (Integer key : keys) {
                                if (sb.length() > 0) {
                                    sb.append(',');
                                }
                                sb.append(key);
                            }
                            JSONObject json = new JSONObject();
                            json.put("list", sb.toString());
                            return json;
                        } catch (JSONException ignored) {
                            return null;
                        }
                    }
                });
            }
            return views;
        }
        return null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.log("fragment <onPause>", this);
        // Clearing resumed stops enterImmersive from acting. The idle timer is also cancelled and
        // the current holder is auto-paused.
        resumed = false;
        if (shortPlay != null && adapter != null) {
            handler.removeMessages(1);
            DetailAdapter adapter = this.adapter;
            if (adapter != null && adapter.currentHolder != null) {
                adapter.currentHolder.autoPause();
            }
        }
    }

    @Override
    public final boolean onPlayFailed(PSSDK.ErrorInfo info) {
        if (listener != null) {
            return listener.onPlayFailed(info);
        }
        return false;
    }

    @Override
    public final void onProgressChange(ShortPlay shortPlay, int index, int current, int duration) {
        if (listener != null) {
            listener.onProgressChange(shortPlay, index, current, duration);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.log("fragment <onResume>, ", this);
        // resumed is set before the checks, so it holds even when no data was set.
        resumed = true;
        if (shortPlay != null && adapter != null) {
            if (!firstResumed) {
                firstResumed = true;
                // Pages are zero-based and episode indexes one-based, so startPlayIndex 3 opens
                // page 2. A non-null adapter implies detailConfig was set.
                viewPager.setCurrentItem(detailConfig.startPlayIndex - 1, false);
            }
            EpisodeItem current = adapter.getCurrentEpisodeInfo();
            if (current != null) {
                lastShownTimes.put(current.episodeData.index, SystemClock.elapsedRealtime());
            }
            if (adapter.currentHolder != null) {
                adapter.currentHolder.onShow();
            }
            // Registers this fragment as the static current instance, replacing any previous one.
            currentInstance = new WeakReference<>(this);
        }
    }

    @Override
    public final void onShortPlayPlayed(ShortPlay shortPlay, int index) {
        if (listener != null) {
            listener.onShortPlayPlayed(shortPlay, index);
        }
        // A speed of exactly 1.0 is not pushed again.
        float f = videoSpeed;
        if (f != 1.0f && adapter != null) {
            adapter.setVideoSpeed(f);
        }
    }

    @Override
    public final void onVideoInfoFetched(ShortPlay shortPlay, int index, PSSDK.VideoPlayInfo info) {
        if (listener != null) {
            listener.onVideoInfoFetched(shortPlay, index, info);
        }
    }

    @Override
    public final void onVideoPlayCompleted(ShortPlay shortPlay, int index) {
        if (listener != null) {
            listener.onVideoPlayCompleted(shortPlay, index);
        }
        if (isActivityInvalid()) {
            return;
        }
        // Auto-advance happens only when autoPlayNextEnable is set and single-item mode is off,
        // and it stops at the last page. setCurrentPage marks the smooth scroll as programmatic,
        // so no swipe is reported.
        if (detailConfig == null || !detailConfig.autoPlayNextEnable || detailConfig.playSingleItem || adapter == null) {
            return;
        }
        int current = viewPager.getCurrentItem();
        if (current < adapter.getItemCount() - 1) {
            setCurrentPage(current + 1, true);
            applyImmersive(false);
        }
    }

    @Override
    public final void onVideoPlayStateChanged(ShortPlay shortPlay, int index, int state) {
        if (listener != null) {
            listener.onVideoPlayStateChanged(shortPlay, index, state);
        }
        if (isActivityInvalid()) {
            return;
        }
        // Any state other than 1 cancels the idle timer and leaves immersive mode if that mode was
        // not explicitly requested.
        if (state != 1) {
            handler.removeMessages(1);
            applyImmersive(false);
            return;
        }

        // State 1 restarts the idle countdown of idleTimeMs, but only when not immersive, when the
        // countdown is positive and when neither titleHidden nor an explicit request applies.
        if (!immersive && detailConfig.idleTimeMs > 0 && !titleHidden && !immersiveRequested) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, detailConfig.idleTimeMs);
        }

        // The first state-1 event for pendingStartIndex ends the one-time use of the configured
        // start time.
        if (detailConfig != null && !startPlayHandled && pendingStartIndex == index) {
            startPlayHandled = true;
        }
    }

    @Override
    public final void pausePlay() {
        Logger.log("fragment.pausePlay, ", this);
        if (shortPlay != null && adapter != null && !isActivityInvalid() && adapter.currentHolder != null) {
            adapter.currentHolder.pause();
        }
    }

    @Override
    public final void preLoadVideo(PSSDK.ActionResultListener listener) {
        // Nothing is preloaded before setData.
        if (shortPlay == null || detailConfig == null) {
            return;
        }
        Logger.log("preLoadVideo: ", shortPlay, this);
        // If the start episode is already among the play's episodes, it is preloaded directly.
        // Otherwise a one-item list is requested at startPlayIndex, its first result is preloaded,
        // and an empty result is reported to the listener as error -1.
        if (shortPlay.episodes != null) {
            for (int i = 0; i < shortPlay.episodes.size(); i++) {
                EpisodeData episodeData = shortPlay.episodes.get(i);
                if (episodeData.index == detailConfig.startPlayIndex) {
                    Logger.log("preLoadVideo: direct preload " + episodeData.index, shortPlay, this);
                    VideoEnginePool.preload(new EpisodeItem(shortPlay, episodeData), listener);
                    return;
                }
            }
        }
        Logger.log("preLoadVideo: request data for " + detailConfig.startPlayIndex, shortPlay, this);
        ShortPlayRequests.loadEpisodeList(shortPlay, detailConfig.startPlayIndex, 1, new ShortPlayRequests.FeedListCallback<EpisodeItem>() {
            @Override
            public final void onSuccess(PSSDK.FeedListLoadResult<EpisodeItem> result) {
                List<EpisodeItem> dataList = result.dataList;
                if (!dataList.isEmpty()) {
                    VideoEnginePool.preload(dataList.get(0), listener);
                } else if (listener != null) {
                    listener.onFail(new PSSDK.ErrorInfo(-1, "data is empty"));
                }
            }
            @Override
            public final void onFail(PSSDK.ErrorInfo info) {
                if (listener != null) {
                    listener.onFail(info);
                }
            }
        }, true);
    }

    @Override
    public final void requestStartImmersiveMode() {
        Logger.log("fragment.requestStartImmersiveMode, ", this);
        if (!isActivityInvalid()) {
            // The request flag is stored before enterImmersive, which still has no effect while
            // the page is paused or already immersive.
            immersiveRequested = true;
            enterImmersive();
        }
    }

    @Override
    public final void requestStopImmersiveMode() {
        Logger.log("fragment.requestStopImmersiveMode, ", this);
        if (isActivityInvalid()) {
            return;
        }
        // The request is cleared and the exit is forced, so immersive mode ends even though
        // immersiveRequested was set until now.
        immersiveRequested = false;
        applyImmersive(true);
    }

    @Override
    public final void setBottomExtraViewContent(View view, ShortPlayFragment.BottomViewType type) {
        Logger.log("fragment.setBottomExtraViewContent, ", view, type, this);
        // Does nothing unless the bottom view is enabled, the container exists and a type is
        // given.
        if (detailConfig == null || !detailConfig.displayBottomView || bottomContainer == null || type == null) {
            return;
        }
        // A view that is already shown in the container is left as it is. Otherwise the container
        // is emptied, and a null view just clears it.
        if (view != null && view.getParent() == bottomContainer) {
            return;
        }
        if (bottomContainer.getChildCount() > 0) {
            bottomContainer.removeAllViews();
        }
        if (view != null) {
            // Existing layout params are copied into FrameLayout params so the gravity can be set.
            // A view without params keeps none.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(params);
                frameParams.gravity = 17; // Gravity.CENTER
                view.setLayoutParams(frameParams);
            }
            ViewParent parent = view.getParent();
            // The view is detached from any old parent first, because Android allows a view only
            // one parent and addView would otherwise throw.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            bottomContainer.addView(view);

            if (type == ShortPlayFragment.BottomViewType.AD) {
                EpisodeItem currentItem = null;
                if (adapter != null) {
                    currentItem = adapter.getCurrentEpisodeInfo();
                }
                // The banner impression is tracked with the current episode index, or 0 when no
                // episode is current.
                final int currentIndex = currentItem != null ? currentItem.episodeData.index : 0;
                EventTracker.track("banner_ad_show", currentItem, null, new EventTracker.TrackParams() {
                    @Override
                    public final JSONObject toJson() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("index", currentIndex);
                        } catch (JSONException ignored) {
                        }
                        return json;
                    }
                });
            }
        }
    }

    @Override
    public final void setCurrentPlayTimeSeconds(int timeSeconds) {
        Logger.log("fragment.setCurrentPlayTimeSeconds, ", Integer.valueOf(timeSeconds), this);
        // Negative times are ignored. Seeking goes to the current holder only.
        if (isActivityInvalid() || timeSeconds < 0) {
            return;
        }
        DetailAdapter adapter = this.adapter;
        if (adapter != null && adapter.currentHolder != null) {
            adapter.currentHolder.seekTo(timeSeconds);
        }
    }

    @Override
    public final void setMuted(boolean muted) {
        Logger.log("setMuted is ", Boolean.valueOf(muted), ", ", this);
        if (isActivityInvalid()) {
            return;
        }
        // The flag is stored even when no holder is current, and holders read it through isMuted.
        this.muted = muted;
        DetailAdapter adapter = this.adapter;
        if (adapter != null && adapter.currentHolder != null) {
            adapter.currentHolder.setMute(muted);
        }
    }

    @Override
    public final void setResolution(final Resolution resolution) {
        Logger.log("setResolution: ", resolution, ", ", this);
        // The request is ignored before setup, on an invalid activity, or for a null resolution.
        if (shortPlay == null || adapter == null || isActivityInvalid() || resolution == null) {
            return;
        }
        AsyncRunner.dispatch(new AsyncRunner.NamedRunnable("setResolution") {
            @Override
            public final void run() {
                // The static resolution is updated inside the dispatched task, and the current
                // holder, if any, switches to it.
                currentResolution = resolution;
                DetailAdapter adapter = DetailFragment.this.adapter;
                Resolution resolution2 = resolution;
                if (adapter.currentHolder != null) {
                    adapter.currentHolder.setResolution(resolution2);
                }
            }
        }, true);
    }

    @Override
    public final void setVideoSpeed(float speed) {
        Logger.log("setVideoSpeed: ", Float.valueOf(speed), this);
        // Negative speeds are ignored and zero is accepted. The value is kept for
        // onShortPlayPlayed and passed to the adapter.
        if (isActivityInvalid() || speed < 0.0f) {
            return;
        }
        videoSpeed = speed;
        DetailAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setVideoSpeed(speed);
        }
    }

    @Override
    public final void showAdIfNeed(ShortPlay shortPlay, int index, PSSDK.ShortPlayBlockResultListener listener) {
    }

    @Override
    public final void startPlay() {
        Logger.log("fragment.startPlay, ", this);
        // Resumes only the current holder. It has no effect before setup or with no current
        // holder.
        if (shortPlay != null && adapter != null && !isActivityInvalid() && adapter.currentHolder != null) {
            adapter.currentHolder.resume();
        }
    }

    @Override
    public final void startPlayIndex(int index) {
        Logger.log("startPlayIndex: ", Integer.valueOf(index), this);
        if (isActivityInvalid()) {
            return;
        }
        startPlayAt(index, 0);
    }

    @Override
    public final void startPlayIndexAndTimeSeconds(int index, int timeSeconds) {
        Logger.log("startPlayIndexAndTime: ", Integer.valueOf(index), Integer.valueOf(timeSeconds), this);
        if (isActivityInvalid()) {
            return;
        }
        startPlayAt(index, timeSeconds);
    }

    @Override
    public final void stopPlay() {
        Logger.log("fragment.stopPlay, ", this);
        if (shortPlay != null && adapter != null && !isActivityInvalid() && adapter.currentHolder != null) {
            adapter.currentHolder.stop();
        }
    }

    @Override
    public final boolean handleMessage(@NonNull Message message) {
        // Only message 1, the idle timeout, is handled. The method still returns false after
        // calling enterImmersive.
        if (message.what != 1) {
            return false;
        }
        enterImmersive();
        return false;
    }

    /**
     * Must run before onCreateView. It fills in defaults: an empty episode list, a built default
     * config, and a DefaultDetailPageListener.
     */
    public final void setData(@NonNull ShortPlay shortPlay, PSSDK.DetailPageConfig detailConfig, PSSDK.ShortPlayDetailPageListener listener) {
        this.shortPlay = shortPlay;
        if (shortPlay.episodes == null) {
            shortPlay.episodes = new ArrayList<>();
        }
        if (detailConfig == null) {
            detailConfig = new PSSDK.DetailPageConfig.Builder().build();
        }
        // A start index outside 1 to total falls back to 1. For example, startPlayIndex 0 or total
        // plus 1 becomes 1, and pendingStartIndex follows it.
        if (detailConfig.startPlayIndex <= 0 || detailConfig.startPlayIndex > shortPlay.total) {
            detailConfig.startPlayIndex = 1;
        }
        pendingStartIndex = detailConfig.startPlayIndex;
        if (listener == null) {
            listener = new DefaultDetailPageListener();
        }
        this.detailConfig = detailConfig;
        this.listener = listener;
        // An experiment value of 0 for bottom_ad_control switches the bottom view off, even if the
        // caller enabled it.
        if (detailConfig.displayBottomView && ExperimentConfig.getConfigInt("bottom_ad_control", -1) == 0) {
            detailConfig.displayBottomView = false;
        }
        // The title counts as hidden only when text visibility entries 1, 2 and 3 are all false. A
        // missing entry counts as visible.
        titleHidden = !detailConfig.textVisibility.get(1, true)
                && !detailConfig.textVisibility.get(2, true)
                && !detailConfig.textVisibility.get(3, true);
        Logger.log("setData: shortplay id is,", shortPlay.id, ", playSingleItem is ", detailConfig.playSingleItem, ", ", this);

        // The provider's list is cleaned in place: nulls are removed and it is sorted. Only values
        // strictly between 0 and total are kept, with repeats dropped. For example, 3, null, 3, 0
        // and 12 with total 12 leave just 3.
        PSSDK.AdCustomProvider adCustomProvider = detailConfig.adCustomProvider;
        if (adCustomProvider != null) {
            List<Integer> adPositions = adCustomProvider.getDetailDrawAdPositions();
            if (adPositions != null && !adPositions.isEmpty()) {
                Iterator<Integer> iterator = adPositions.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == null) {
                        iterator.remove();
                    }
                }
                if (!adPositions.isEmpty()) {
                    Collections.sort(adPositions);
                    Integer previous = null;
                    for (Integer pos : adPositions) {
                        if (pos > 0 && pos < shortPlay.total
                                && (previous == null || !previous.equals(pos))) {
                            this.adPositions.add(pos);
                            previous = pos;
                        }
                    }
                }
            }
            // The draw-ad provider is taken whenever a custom provider exists, even when no ad
            // positions were kept.
            this.drawAdProvider = detailConfig.adCustomProvider.getDrawAdProvider();
        }
    }
}
