/*
 * Drives one page of a vertical short-play feed, a RecyclerView holder that plays one episode on a
 * TextureView through a VideoPlayerController. A null-payload bind stores the episode, fills
 * title, description and cover, binds the player session, releases any earlier playback and shows
 * loading. Playback starts later, in onShow, and only when the page is resumed, the user has not
 * paused, the episode is loaded and no unlock is required. Player callbacks come back to this same
 * instance and switch the loading, error, cover, play-icon and progress views. Watch time is
 * reported with type 1 on player state 2, type 2 on completion and type 3 on stop, and each time
 * only if rendering had started.
 */
package com.bytedance.sdk.shortplay.detail.adapter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.view.PSErrorView;
import com.bytedance.sdk.shortplay.api.view.PSPlayLoadingView;
import com.bytedance.sdk.shortplay.api.view.PSSeekBar;
import com.bytedance.sdk.shortplay.api.view.PSVideoProgressBar;
import com.bytedance.sdk.shortplay.detail.AppContext;
import com.bytedance.sdk.shortplay.detail.AsyncRunner;
import com.bytedance.sdk.shortplay.detail.DensityUtils;
import com.bytedance.sdk.shortplay.detail.EpisodeItem;
import com.bytedance.sdk.shortplay.detail.EventTracker;
import com.bytedance.sdk.shortplay.detail.Logger;
import com.bytedance.sdk.shortplay.detail.ResolutionChangeTask;
import com.bytedance.sdk.shortplay.detail.ShortPlayRequests;
import com.bytedance.sdk.shortplay.detail.VideoPlayerController;
import com.pssdk.publish_module.R;
import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.utils.Error;

import java.util.List;

/**
 * The holder is its own surface, playback, unlock-result and retry listener, so every callback
 * reads and changes the same episode and userPaused fields.
 */
public final class DetailViewHolder extends BaseDetailViewHolder
        implements TextureView.SurfaceTextureListener, VideoPlayerController.PlaybackListener,
        PSSDK.ShortPlayBlockResultListener, PSErrorView.RetryClickListener {

    /**
     * Page settings read at construction and bind time: progress bar, text visibility and styles,
     * default cover, click interceptor.
     */
    private final PSSDK.DetailPageConfig detailConfig;
    /**
     * The host page: answers whether the page is resumed, whether an episode is blocked, the mute
     * state and the scene, and receives play events.
     */
    private final DetailHost listener;
    /**
     * Supplies the shared visible flag for the info views and is notified to redraw neighbouring
     * items after a collect change.
     */
    private final DetailAdapter adapter;

    private final TextView titleView;
    private final TextView descView;
    private final ImageView coverView;
    private final ImageView playIconView;
    private final PSPlayLoadingView loadingView;
    /**
     * 加载失败的视图
     */
    private final PSErrorView errorView;
    /**
     * 进度条
     */
    private final PSVideoProgressBar progressBar;
    /**
     * 播放控件容器
     */
    private final FrameLayout controlContainer;
    /**
     * 自定义的自定义Loading
     */
    @Nullable
    private PSSDK.IControlLoadingView loadingControl;

    /**
     * 播放器控制类
     */
    private final VideoPlayerController playerController;

    /**
     * 当前分集
     */
    private EpisodeItem episode;

    /**
     * 自定义的容错页
     */
    @Nullable
    private View errorPageView;

    /**
     * Whole seconds, truncated from milliseconds in onDurationKnown; 61500 ms gives 61.
     */
    private int durationSeconds;
    /**
     * True after the user taps to pause or pause() runs. While true, onShow will not start
     * playback. It is cleared by bind, resume, tap-to-play, player state 1 and any state other
     * than 2.
     */
    private boolean userPaused;

    /**
     * Copied once from the config. When false, no seek listener is installed and progress updates
     * are dropped.
     */
    private final boolean showProgressBar;

    // 自定义控件的点击事件，直接绑定在controlView上，并且tag部分带上绑定相关信息
    static final class StatusClickListener implements View.OnClickListener {
        /**
         * The host-supplied control this listener is attached to.
         */
        final PSSDK.IControlStatusView statusView;
        /**
         * Reassigned by bindControlViews on every bind. onClick reads it without a null check, so
         * a bind must come before any click.
         */
        EpisodeItem episode;

        private final DetailViewHolder holder;

        public StatusClickListener(DetailViewHolder holder, PSSDK.IControlStatusView statusView) {
            this.holder = holder;
            this.statusView = statusView;
        }

        @Override
        public void onClick(View view) {
            // 更新状态
            PSSDK.ControlStatus currentStatus =
                    statusView.getCurrentStatus(episode.shortPlay, episode.episodeData.index);
            PSSDK.ControlStatus nextStatus = statusView.onClicked(episode.shortPlay, episode.episodeData.index, currentStatus);
            if (nextStatus == null || nextStatus == currentStatus) {
                // 事件被拦截或者最新状态和当前一致
                return;
            }

            // 上报相关信息
            PSSDK.ControlViewType viewType = statusView.getControlViewType();
            // Only Like and Collect are reported and mirrored into the data; any other type goes
            // straight to setCurrentStatus.
            switch (viewType) {
                case Like:
                    ShortPlayRequests.reportLike(episode, nextStatus == PSSDK.ControlStatus.Selected, null);

                    // Like state belongs to the episode. The local count moves at once, and
                    // unliking is clamped at zero, so a count of 0 goes to -1 and back to 0.
                    if (nextStatus == PSSDK.ControlStatus.Selected) {
                        episode.episodeData.isLiked = true;
                        episode.episodeData.totalLikeCount += 1;
                    } else {
                        episode.episodeData.isLiked = false;
                        episode.episodeData.totalLikeCount -= 1;
                        if (episode.episodeData.totalLikeCount < 0) {
                            episode.episodeData.totalLikeCount = 0;
                        }
                    }
                    break;
                case Collect:
                    // Collect state belongs to the short play rather than to one episode, with the
                    // same zero clamp on the count.
                    ShortPlayRequests.reportCollect(episode.shortPlay, nextStatus == PSSDK.ControlStatus.Selected, null);

                    if (nextStatus == PSSDK.ControlStatus.Selected) {
                        episode.shortPlay.isCollected = true;
                        episode.shortPlay.totalCollectCount += 1;
                    } else {
                        episode.shortPlay.isCollected = false;
                        episode.shortPlay.totalCollectCount -= 1;
                        if (episode.shortPlay.totalCollectCount < 0) {
                            episode.shortPlay.totalCollectCount = 0;
                        }
                    }
                    // The items just above and below are re-notified so they redraw from the
                    // changed short-play collect state.
                    holder.adapter.notifyItemChanged(holder.getAdapterPosition() - 1);
                    holder.adapter.notifyItemChanged(holder.getAdapterPosition() + 1);
                    break;
            }

            // 通知UI更新显示
            statusView.setCurrentStatus(episode.shortPlay, episode.episodeData.index, nextStatus,
                    new PSSDK.StatusExtraInfo(episode.shortPlay, episode.episodeData));
        }
    }

    /**
     * Wires the layout views, creates the player controller and installs the host's extra controls
     * once per holder. Episode data arrives later through bind.
     */
    public DetailViewHolder(@NonNull View itemView, DetailAdapter adapter,
                            PSSDK.DetailPageConfig config, DetailHost host) {
        super(itemView);
        this.adapter = adapter;
        this.detailConfig = config;
        this.listener = host;

        final Context context = itemView.getContext();

        final TextureView textureView = itemView.findViewById(R.id.pssdk_video_texture_view);
        // Surface callbacks hand the texture's Surface to the controller; see
        // onSurfaceTextureAvailable.
        textureView.setSurfaceTextureListener(this);

        titleView = itemView.findViewById(R.id.pssdk_shortplay_title);
        descView = itemView.findViewById(R.id.pssdk_shortplay_desc);

        playerController = new VideoPlayerController(context, textureView, config, host);
        playerController.listener = this;

        progressBar = itemView.findViewById(R.id.pssdk_video_progress_bar);
        showProgressBar = config.displayProgressBar;
        if (showProgressBar) {
            // Only the end of a drag seeks, and the bar works in seconds, matching setMaxSeconds.
            progressBar.setSeekBarChangeListener(new PSSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(PSSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(PSSeekBar seekBar) {
                    playerController.seekTo(seekBar.getProgress());
                }
            });
        }
        // 调整进度条距离底部的位置
        FrameLayout.LayoutParams pbLayoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        // The configured dp offset is converted to pixels and applied even when the bar is not
        // shown.
        pbLayoutParams.bottomMargin = DensityUtils.dp2px(AppContext.getContext(), config.videoProgressBarMarginToBottom);

        errorView = itemView.findViewById(R.id.pssdk_error_view);
        errorView.setRetryClickListener(this);

        coverView = itemView.findViewById(R.id.pssdk_video_cover_item);
        playIconView = itemView.findViewById(R.id.pssdk_item_video_play);
        loadingView = itemView.findViewById(R.id.pssdk_load_view);
        controlContainer = itemView.findViewById(R.id.fl_custom_view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interceptor returning true consumes the tap, and nothing else happens.
                if (config.videoClickInterceptor != null && config.videoClickInterceptor.onInterceptClick()) {
                    Logger.log("video click event is intercepted");
                    return;
                }

                // With no prepared player, a tap acts as a retry: it clears userPaused so onShow
                // can start playback, and asks the host to restore immersive mode.
                if (!playerController.prepared) {
                    // 播放器未初始化成功，重试
                    userPaused = false;
                    onShow();

                    host.restoreImmersive();
                } else {
                    // 可以正常播放暂停
                    if (playerController.isPlaying()) {
                        // 已经播放，则暂停
                        userPaused = true;
                        playerController.pause();
                    } else {
                        userPaused = false;
                        playerController.play(false);
                    }
                }
            }
        });

        // 初始化外面复写的额外控件部分
        List<View> controlViews = host.onObtainPlayerControlViews();
        if (controlViews != null && !controlViews.isEmpty()) {
            for (View c : controlViews) {
                if (c == null) {
                    continue;
                }
                // A view that already has a parent is skipped, since Android lets a view have only
                // one parent.
                if (c.getParent() != null) {
                    // 不支持Parent
                    continue;
                }

                // 在新展示的时候再绑定
                if (c instanceof PSSDK.IControlStatusView) {
                    controlContainer.addView(c);

                    StatusClickListener listener = new StatusClickListener(this, (PSSDK.IControlStatusView) c);
                    c.setOnClickListener(listener);
                    // 这里tag以容器id为key，value为点击监听器
                    c.setTag(controlContainer.getId(), listener);
                } else if (c instanceof PSSDK.IControlLoadingView) {
                    // Only the first loading view is kept. It is added to the root, which the cast
                    // requires to be a FrameLayout.
                    if (loadingControl == null) {
                        ((FrameLayout) itemView).addView(c);
                        loadingControl = (PSSDK.IControlLoadingView) c;
                    }
                } else if (c instanceof PSSDK.IControlView) {
                    // A custom error page goes on the root rather than the container, so hiding
                    // the container in setInfoVisible does not hide it.
                    if (((PSSDK.IControlView) c).getControlViewType() == PSSDK.ControlViewType.ERROR_PAGE) {
                        // 容错页添加到外部
                        errorPageView = c;
                        ((FrameLayout) itemView).addView(c);
                    } else {
                        controlContainer.addView(c);
                    }
                }
            }
        }
    }

    @Override
    public void onShow() {
        // Playback starts only when all hold: the user has not paused, an episode is bound,
        // nothing is playing and the host page is resumed.
        boolean pageVisible = listener.isPageResumed();
        Logger.log("onVHShow: pos=", getAdapterPosition(), ", pageVisible=", pageVisible);
        if (!userPaused && episode != null && !playerController.isPlaying() && pageVisible) {
            // Unloaded episode: the host is asked to load it and its neighbours, loading is shown,
            // and the method returns without playing.
            if (!episode.isLoaded()) {
                listener.loadAroundItem(episode);
                showLoading();
                hideErrorView();
                return;
            }
            // A blocked episode stamps the unlock start time and shows the unlock ad with this
            // holder as the result listener. onShortPlayUnlocked then starts play.
            boolean needBlock = listener.isNeedBlock(episode.shortPlay, episode.episodeData.index);
            Logger.log("onVHShow:  pos=", getAdapterPosition(), ",  index=", episode.episodeData.index,
                    ", needBlock=", needBlock);
            if (!needBlock) {
                hideErrorView();
                showLoading();
                playerController.play(false);
            } else {
                episode.unlockStartTime = SystemClock.elapsedRealtime();
                listener.showUnlockAd(episode, this);
            }
        }
        // Info visibility is applied on every call, whether or not playback started.
        setInfoVisible(adapter.visible);
    }

    @Override
    public void destroy() {
        // Calls stop, then clears episode, so later player callbacks take their null-episode
        // branches.
        if (episode != null) {
            Logger.log("destroy:  pos=", getAdapterPosition(), ", index = ", episode.episodeData.index);
        } else {
            Logger.log("destroy:  pos=", getAdapterPosition(), ", episode is null");
        }
        stop();
        episode = null;
    }

    @Override
    public void onPlayLoaded() {
        hideLoading();
    }

    @Override
    public void seekTo(int seconds) {
        // The base class is told first, then the controller seeks when it exists.
        super.seekTo(seconds);
        if (playerController != null) {
            playerController.seekTo(seconds);
        }
    }

    @Override
    public void onRenderStarted() {
        // The cover stays visible until the first frame renders.
        coverView.setVisibility(View.GONE);
        hideLoading();
        if (listener != null && episode != null) {
            listener.onShortPlayPlayed(episode.shortPlay, episode.episodeData.index);
        }
    }

    @Override
    public void onPrepareStarted() {
        showLoading();
    }

    @Override
    public void onCompleted() {
        if (listener != null && episode != null) {
            listener.onVideoPlayCompleted(episode.shortPlay, episode.episodeData.index);
        }
        // Completion reports watch time with type 2, but only if rendering had started.
        if (hasPlayStarted()) {
            long duration = playerController.takePlayDuration();
            EventTracker.reportWatchDuration(2, duration,
                    listener != null ? listener.getScene() : "", episode);
        }
    }

    @Override
    public void onLoading() {
        showLoading();
    }

    @Override
    public void autoPause() {
        // 未暂停时暂停播放
        if (!playerController.isPaused()) {
            playerController.pause();
        }
    }

    @Override
    public boolean hasPlayStarted() {
        return playerController != null && playerController.isReadyToRender();
    }

    @Override
    public EpisodeItem getEpisode() {
        return episode;
    }

    @Override
    public void stop() {
        if (episode != null) {
            Logger.log("stop:  pos=", getAdapterPosition(), ", index = ", episode.episodeData.index);
        } else {
            Logger.log("stop:  pos=", getAdapterPosition(), ", episode is null");
        }

        // Watch time is taken with type 3 before the controller is released, and only if rendering
        // had started.
        if (hasPlayStarted()) {
            long duration = playerController.takePlayDuration();
            EventTracker.reportWatchDuration(3, duration,
                    listener != null ? listener.getScene() : "", episode);
        }

        playerController.release();
        // The cover is shown again and covers the texture until rendering restarts.
        coverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void resume() {
        // Clears the user pause first, because onShow refuses to play while it is set.
        userPaused = false;
        onShow();
    }

    @Override
    public void pause() {
        // An early return keeps a redundant call from marking the episode as user-paused.
        if (playerController.isPaused()) {
            // 已经暂停
            return;
        }

        userPaused = true;
        playerController.pause();
    }

    /**
     * The custom error page, when the host supplied one, replaces the default view. Loading is
     * hidden so the two do not overlap.
     */
    public void showErrorView() {
        View errorView = errorPageView;
        if (errorView == null) {
            errorView = this.errorView;
        }
        errorView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void onClickRetry() {
        // 重试逻辑：重置视图状态
        hideErrorView();
        showLoading();

        // A loaded episode gets its session bound again and plays; otherwise the host is asked to
        // load it, as in onShow.
        if (episode.isLoaded()) {
            playerController.bindSession(episode);
            playerController.play(false);
        } else {
            listener.loadAroundItem(episode);
        }
    }

    @Override
    public void onShortPlayUnlocked() {
        playerController.play(false);
    }

    /**
     * The Surface is stored on the controller and attached at once only if the engine already
     * exists.
     */
    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        playerController.surface = new Surface(surface);
        if (playerController.engine != null) {
            playerController.engine.setSurface(playerController.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Playback is stopped first. Returning true lets the TextureView release the
        // SurfaceTexture itself.
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    /**
     * The shared show flag is applied first, then the per-style config flags force a text view
     * off. For example, show true with key 2 false leaves the title GONE and the description
     * VISIBLE. The control container follows show alone.
     */
    public void setInfoVisible(final boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        descView.setVisibility(visibility);
        if (!detailConfig.textVisibility.get(2, true)) {
            titleView.setVisibility(View.GONE);
        }
        if (!detailConfig.textVisibility.get(3, true)) {
            descView.setVisibility(View.GONE);
        }
        controlContainer.setVisibility(visibility);
    }

    @Override
    public void onDurationKnown(long totalTime) {
        // Integer division drops the fraction of a second.
        durationSeconds = (int) (totalTime / 1000);
        if (showProgressBar) {
            progressBar.setMaxSeconds(durationSeconds);
        }
        hideLoading();

        if (listener != null) {
            // Mute is applied again once the duration is known, following the host's current
            // setting.
            playerController.setMuted(listener.isMuted());
        }
    }

    @Override
    public void onProgressChanged(int currentTime) {
        if (!showProgressBar) {
            return;
        }

        // Progress can arrive off the main thread. In that case the view update is posted to the
        // main thread.
        if (AsyncRunner.isMainThread()) {
            progressBar.setProgressSeconds(currentTime);
        } else {
            AsyncRunner.postToMain(new AsyncRunner.NamedRunnable("setProgress") {
                @Override
                public void run() {
                    progressBar.setProgressSeconds(currentTime);
                }
            });
        }
    }

    @Override
    public void setSpeed(float speed) {
        // A no-op until the engine exists, and the requested speed is not kept for later.
        if (playerController == null || playerController.engine == null) {
            return;
        }
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(speed);
        playerController.engine.setPlaybackParams(params);
    }

    @Override
    public void onPlayerStateChanged(int state) {
        if (episode == null) {
            Logger.log("onPlayerStateChanged: position = ", getAdapterPosition(), ", state = ", state
                    , ", episode is null");
            return;
        }
        Logger.log("onPlayerStateChanged: position = ", getAdapterPosition(), ", index = ", episode.episodeData.index,
                ", state = ", state);

        // 消息处理逻辑
        switch (state) {
            // State 1 clears the user pause and hides the play icon, cover and loading, so the
            // video frame shows.
            case 1:
                userPaused = false;
                playIconView.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
                hideLoading();
                if (showProgressBar) {
                    progressBar.showDragState(false);
                }
                if (listener != null) {
                    listener.onVideoPlayStateChanged(episode.shortPlay, episode.episodeData.index, 1);
                }
                break;
            // State 2 shows the play icon and reports watch time with type 1 if rendering had
            // started.
            case 2:
                playIconView.setVisibility(View.VISIBLE);
                if (showProgressBar) {
                    progressBar.showDragState(true);
                }
                if (listener != null) {
                    listener.onVideoPlayStateChanged(episode.shortPlay, episode.episodeData.index, 2);
                }

                // 视频暂停之后，开始上报观看时长
                if (playerController.isReadyToRender()) {
                    long duration = playerController.takePlayDuration();
                    EventTracker.reportWatchDuration(1, duration,
                            listener != null ? listener.getScene() : "", episode);
                }
                break;
            // Any other state only clears the user pause.
            default:
                userPaused = false;
                break;
        }
    }

    private void hideErrorView() {
        View errorView = errorPageView;
        if (errorView == null) {
            errorView = this.errorView;
        }
        errorView.setVisibility(View.GONE);
    }

    /**
     * Each IControlView in the container gets the current fragment and episode. Status views also
     * get their stored click listener pointed at this episode and their shown status set from the
     * data.
     */
    private void bindControlViews() {
        if (controlContainer == null) {
            return;
        }
        for (int i = 0; i < controlContainer.getChildCount(); i++) {
            View child = controlContainer.getChildAt(i);

            if (child instanceof PSSDK.IControlView) {
                PSSDK.IControlView controlView = (PSSDK.IControlView) child;
                controlView.bindItemData(listener.getFragment(), episode.shortPlay, episode.episodeData.index);
            }

            if (!(child instanceof PSSDK.IControlStatusView)) {
                continue;
            }

            Object tag = child.getTag(controlContainer.getId());
            if (!(tag instanceof StatusClickListener)) {
                continue;
            }

            // 对于绑定控件，更新下最新数据
            StatusClickListener listener = (StatusClickListener) tag;
            listener.episode = this.episode;
            PSSDK.ControlViewType viewType = listener.statusView.getControlViewType();

            // 只处理白名单中的事件的显示效果，其余的不处理
            PSSDK.StatusExtraInfo extraInfo = new PSSDK.StatusExtraInfo(episode.shortPlay, episode.episodeData);
            // Only Like and Collect get a status drawn from the data; other types keep whatever
            // they show.
            switch (viewType) {
                case Like:
                    listener.statusView.setCurrentStatus(episode.shortPlay, episode.episodeData.index,
                            (episode.episodeData.isLiked ? PSSDK.ControlStatus.Selected : PSSDK.ControlStatus.Normal),
                            extraInfo);
                    break;
                case Collect:
                    listener.statusView.setCurrentStatus(episode.shortPlay, episode.episodeData.index,
                            (episode.shortPlay.isCollected ? PSSDK.ControlStatus.Selected : PSSDK.ControlStatus.Normal),
                            extraInfo);
                    break;
            }
        }
    }

    /**
     * When the host supplied a loading view, it replaces the default one entirely, in both show
     * and hide.
     */
    private void showLoading() {
        if (loadingControl != null) {
            if (loadingControl instanceof View) {
                ((View) loadingControl).setVisibility(View.VISIBLE);
            }
            loadingControl.startAnimating();
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingControl != null) {
            loadingControl.stopAnimating();
            if (loadingControl instanceof View) {
                ((View) loadingControl).setVisibility(View.GONE);
            }
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Zero colour, zero size or a null typeface leaves the layout default; bind uses style key 2
     * for the title and 3 for the description.
     */
    private void applyTextStyle(TextView target, int style) {
        int textColor = detailConfig.textColors.get(style , 0);
        int textSize = detailConfig.textSizes.get(style, 0);
        Typeface typeface = detailConfig.textTypeFaces.get(style, null);

        if (textColor != 0) {
            target.setTextColor(textColor);
        }
        if (textSize != 0) {
            target.setTextSize(textSize);
        }
        if (typeface != null) {
            target.setTypeface(typeface);
        }
    }

    @Override
    public void bind(ListCell cell, Object payload) {
        // A null payload means a full rebind. A ViewBehavior payload refreshes only the control
        // views.
        if (cell instanceof EpisodeCell) {
            if (payload == null) {
                // 初始化
                episode = ((EpisodeCell) cell).episode;
                userPaused = false;

                // 初始化标题
                titleView.setText(episode.shortPlay.title);
                // progressState 1 picks the finished-state string. The state string and the
                // episode total fill the format.
                descView.setText(descView.getContext().getString(R.string.psssdk_detail_desc,
                        (episode.shortPlay.progressState == 1 ?
                                descView.getContext().getString(R.string.psssdk_process_state_end) :
                                descView.getContext().getString(R.string.psssdk_process_state_not_end)),
                        episode.shortPlay.total));

                applyTextStyle(titleView, 2);
                applyTextStyle(descView, 3);

                progressBar.showDragState(false);
                coverView.setVisibility(View.VISIBLE);
                // The cover is loaded only while the ImageView holds no drawable. Glide uses the
                // default cover as both placeholder and error image, and the default is set
                // directly when the URL is empty.
                if (coverView.getDrawable() == null) {
                    if (!TextUtils.isEmpty(episode.shortPlay.coverImage)) {
                        Glide.with(titleView.getContext())
                                .load(episode.shortPlay.coverImage)
                                .placeholder(detailConfig.defaultCoverImage)
                                .error(detailConfig.defaultCoverImage)
                                .into(coverView);
                    } else if (detailConfig.defaultCoverImage != null) {
                        coverView.setImageDrawable(detailConfig.defaultCoverImage);
                    }
                }
                setInfoVisible(adapter.visible);

                // 初始化播放器
                playerController.bindSession(episode);

                // 初始化控制控件的数据部分
                if (controlContainer.getChildCount() > 0) {
                    bindControlViews();
                }
                hideErrorView();
                playerController.release();
                showLoading();
            } else if (payload instanceof ShortPlayRequests.ViewBehavior) {
                bindControlViews();
            }
        }
    }

    @Override
    public void onVideoInfoFetched(PSSDK.VideoPlayInfo playInfo) {
        if (listener != null && episode != null) {
            listener.onVideoInfoFetched(episode.shortPlay, episode.episodeData.index, playInfo);
        }
    }

    @Override
    public void setResolution(Resolution resolution) {
        VideoPlayerController controller = playerController;
        if (resolution != null) {
            TTVideoEngine engine = controller.engine;
            if (engine != null) {
                Resolution currentResolution = engine.getCurrentResolution();
                if (currentResolution == null || resolution != currentResolution) {
                    controller.engine.configResolution(resolution);
                    if (controller.listener != null && controller.videoModel != null) {
                        controller.dispatchVideoPlayInfo(resolution);
                    }
                    EventTracker.track("change_resolution", controller.session, null,
                            new ResolutionChangeTask(controller, currentResolution, resolution));
                }
            }
        }
    }

    @Override
    public void onPlayError(Error error) {
        // Logs the error, shows the error view and passes the error code and description to the
        // host.
        Logger.error(error);
        showErrorView();
        if (listener != null) {
            listener.onPlayFailed(new PSSDK.ErrorInfo(error.code, error.description));
        }
    }

    @Override
    public void setMute(boolean mute) {
        // The base class keeps the flag, and the controller applies it when it exists.
        super.setMute(mute);
        if (playerController != null) {
            playerController.setMuted(mute);
        }
    }
}
