/*
 * Static entry point whose methods log their arguments through Logger and then delegate to
 * AppContext, which holds the SDK's shared state. Results of loads, checks and initialization
 * arrive through the listener interfaces declared here, not through return values. The nested
 * classes are builders for initialization and detail-page settings, value holders passed to and
 * from listeners, and callback and view contracts the host implements. init has to be called
 * first, and hasInitialized lets callers poll whether it has finished.
 */
package com.bytedance.sdk.shortplay.api;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.detail.AppContext;
import com.bytedance.sdk.shortplay.detail.Logger;
import com.bytedance.sdk.shortplay.detail.ShortPlayRequests;
import com.ss.ttvideoengine.Resolution;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * PSSDK类是PS插件的入口，提供初始化{@link PSSDK#init(Context, Config, PSSDKInitListener)}、展示短剧详情页广场页，短剧信息获取等接口。
 * <p>
 * 注意：必须先初始化{@link #init(Context, Config, PSSDKInitListener)}完成后才能调用其他外部方法。
 */
public class PSSDK {

    /**
     * Integer codes for playback state; only these two values are defined in this class.
     */
    public static final int PLAYBACK_STATE_PLAY = 1;
    public static final int PLAYBACK_STATE_PAUSE = 2;
    /**
     * 初始化Plugin SDK
     */
    public static void init(Context context, Config config, PSSDKInitListener listener) {
        // Initialization is started here, and its outcome is reported through
        // listener.onInitFinished rather than returned.
        AppContext.init(context, config, listener);
    }

    /**
     * Synchronous check that reads AppContext's init state; any value other than the finished one
     * yields false.
     */
    public static boolean hasInitialized() {
        // state 2 means initialization has finished
        return AppContext.getInitState() == 2;
    }

    /**
     * 设置合规政策下的成人内容过滤接口，非必须
     *
     * @param eligibleAudience 是否是符合条件的受众
     */
    public static void setEligibleAudience(boolean eligibleAudience) {
        Logger.log("set eligibleAudience to ", eligibleAudience);
        // The flag is handed straight to AppContext, so it takes effect for requests made after
        // this call.
        AppContext.setAgeAllowed(eligibleAudience);
    }

    /**
     * 获取服务可用性
     *
     * @param listener 服务可用性状态Listener
     */
    public static void checkPlayStatus(ServiceCheckResultListener listener) {
        Logger.log("checkPlayStatus: ", listener);
        // The outcome comes back through the listener's onCheckResult as one of the three
        // ServiceAvailableResult values.
        AppContext.checkServiceAvailable(listener);
    }

    @Nullable
    public static ShortPlayFragment createDetailFragment(@NonNull ShortPlay shortPlay, @Nullable DetailPageConfig config, @Nullable ShortPlayDetailPageListener pageListener) {
        // Returns whatever AppContext builds and is annotated Nullable, so callers must null-check
        // the fragment; config and pageListener may themselves be null.
        return AppContext.createDetailPage(shortPlay, config, pageListener);
    }

    /**
     * 设置短剧内容语言，非必须
     *
     * @param country 国家，默认目标用户所属国家作为短剧内容语言
     * @note 参见{@link PSSDK#setContentLanguages(List)}
     */
    @Deprecated
    public static void setContentLanguage(String country) {
        Logger.log("set content language to ", country);
        // This deprecated single-country setter goes to AppContext.setValue, while
        // setContentLanguages uses setValues for the list form.
        AppContext.setValue(country);
    }

    /**
     * 设置短剧内容语言，非必须
     *
     * @param countries 多个国家，默认用户所属国家，取countries中第一个元素
     */
    public static void setContentLanguages(List<String> countries) {
        Logger.log("set content languages to ", countries);
        AppContext.setValues(countries);
    }

    @Nullable
    public static List<String> getContentLanguages() {
        // May return null, so callers should not assume a list is always present.
        return AppContext.getValues();
    }

    public static String getVersion() {
        // The version is a constant string in code, so it has to be edited here by hand.
        return "1.6.0.0";
    }

    /**
     * 请求短剧列表，包括推荐tag以及各个tag下的短剧列表,
     * {@link FeedListLoadResult#fromCache}
     * {@link FeedListLoadResult#hasMore}
     *
     * @param country  国家
     * @param listener 结果回调
     */
    public static void requestCategoryList(String country, CategoryListResultListener listener) {
        Logger.log("getCategoryList", country, listener);
        // The country passed here goes straight to the category load; it does not change the
        // languages set through setContentLanguages.
        AppContext.loadCategoryList(country, listener);
    }

    /**
     * 设置国家获取新剧
     *
     * @param page     当前页
     * @param count    每页加载条数
     * @param listener 结果回调
     *                 {@link FeedListLoadResult#hasMore }
     */
    public static void requestNewDrama(int page, int count, FeedListResultListener listener) {
        Logger.log("requestNewDrama", page, count, listener);
        // New dramas map to AppContext's primary feed loader; requestPopularDrama below uses the
        // secondary one with the same page and count arguments.
        AppContext.loadPrimaryFeed(page, count, listener);
    }

    /**
     * 设置国家获取热门短剧
     *
     * @param page     当前页
     * @param count    每页加载条数
     * @param listener 结果回调
     *                 {@link FeedListLoadResult#hasMore }
     */
    public static void requestPopularDrama(int page, int count, FeedListResultListener listener) {
        Logger.log("requestPopularDrama", page, count, listener);
        AppContext.loadSecondaryFeed(page, count, listener);
    }

    /**
     * 搜索短剧
     *
     * @param keyword   关键字
     * @param isCorrect 是否精确搜索
     * @param page      当前页
     * @param count     每页加载条数
     * @param listener  结果回调
     *                  {@link FeedListLoadResult#hasMore }
     */
    public static void searchDrama(String keyword, boolean isCorrect, int page, int count, FeedListResultListener listener) {
        Logger.log("searchDrama", keyword, isCorrect, page, count, listener);
        // The flag is inverted before delegating. For example, isCorrect true for an exact search
        // passes false to searchShortPlays, and false passes true.
        AppContext.searchShortPlays(keyword, !isCorrect, page, count, listener);
    }

    /**
     * 请求短剧列表，包括推荐tag以及各个tag下的短剧列表,
     * {@link FeedListLoadResult#fromCache}
     * {@link FeedListLoadResult#hasMore}
     *
     * @param page     当前页
     * @param count    首次加载条数
     * @param listener 结果回调
     */
    public static void requestFeedList(int page, int count, FeedListResultListener listener) {
        Logger.log("requestFeedList", page, count, listener);
        // page and count are forwarded unchanged; paging state is not kept here, so the caller
        // tracks which page to ask for next.
        AppContext.loadFeedList(page, count, listener);
    }

    /**
     * 上报内购收益，IAP&nbsp;广告收益，IAA
     *
     * @param info 广告的收益信息
     */
    public static void reportRevenueInfo(RevenueInfo info) {
        Logger.log("reportRevenueInfo: ", info);
        // The whole RevenueInfo object, built with its fluent setters, is passed on in one call.
        AppContext.reportRevenue(info);
    }

    /**
     * 通过短剧的一级或者二级分类拉取短剧列表
     *
     * @param primaryCategoryIds
     * @param secondaryCategoryIds
     * @param page
     * @param count
     * @param listener
     */
    public static void requestFeedListByCategoryIds(List<Long> primaryCategoryIds, List<Long> secondaryCategoryIds, int page, int count, FeedListResultListener listener) {
        Logger.log("requestFeedListByCategoryIds", primaryCategoryIds, secondaryCategoryIds, page, count, listener);
        // Both category id lists are forwarded as given, together with the paging values.
        AppContext.loadFeedByIds(primaryCategoryIds, secondaryCategoryIds, page, count, listener);
    }

    /**
     * 通过Tag取Feed列表
     *
     * @param tagId
     * @param page
     * @param count
     * @param listener
     */
    public static void requestDramaByTag(long tagId, int page, int count, FeedListResultListener listener) {
        Logger.log("requestDramaByTag", tagId, page, count, listener);
        // tagId is a long, matching the long category ids used by requestFeedListByCategoryIds.
        AppContext.loadTagFeed(tagId, page, count, listener);
    }

    /**
     * 清理本地漫剧预下载文件，卸载时自动清理，也可以通过该API主动清理
     */
    public static void clearLocalCache() {
        // The explicit Object array is what the logger's parameter receives as its argument list.
        Logger.log(new Object[]{"clearLocalCache"});
        AppContext.clearCache();
    }

    /**
     * Implemented by the host to receive the result of checkPlayStatus.
     */
    public interface ServiceCheckResultListener {
        /**
         * 检查服务可用性结果，需要刷新列表
         *
         * @param result
         */
        void onCheckResult(ServiceAvailableResult result);
    }

    public enum ServiceAvailableResult {
        SUPPORT, NOT_SUPPORT, NETWORK_ERROR
    }

    /**
     * Pairs the resolutions an episode supports with the one currently in use, as delivered to
     * onVideoInfoFetched.
     */
    public static class VideoPlayInfo {
        public final Resolution[] supportResolutions;
        public final Resolution currentResolution;

        public VideoPlayInfo(Resolution[] resolutions, Resolution resolution) {
            // Sorts the caller's array in place, ascending by getIndex, so the passed array itself
            // is reordered and then stored. For example, indices 3, 1, 2 become 1, 2, 3. A null
            // array makes Arrays.sort throw.
            Arrays.sort(resolutions, new Comparator<Resolution>() {
                @Override
                public int compare(Resolution o1, Resolution o2) {
                    return o1.getIndex() - o2.getIndex();
                }
            });
            this.supportResolutions = resolutions;
            this.currentResolution = resolution;
        }
    }

    /**
     * revenueType is fixed at construction, and the other fields are set through fluent setters
     * that each return this, so calls can be chained before reportRevenueInfo.
     */
    public static class RevenueInfo {
        public final RevenueType revenueType;
        /**
         * 收益
         */
        public float dollars;
        /**
         * 货币类型
         */
        public String currency;
        /**
         * 广告格式
         */
        public AdFormat adFormat;
        /**
         * ad network name
         */
        public String adnName;
        /**
         * 该激励视频是否是针对短剧解锁
         */
        public boolean aboutUnlock;

        public RevenueInfo(RevenueType type, CurrencyType currencyType) {
            this.revenueType = type;
            // A null currency type leaves currency null instead of failing.
            if (currencyType != null) {
                this.currency = currencyType.getName();
            }
        }

        /**
         * The parameter is stored in the field named dollars regardless of the chosen currency.
         */
        public RevenueInfo revenue(float revenue) {
            this.dollars = revenue;
            return this;
        }

        public RevenueInfo adFormat(AdFormat adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        public RevenueInfo adnName(String adNetworkName) {
            this.adnName = adNetworkName;
            return this;
        }

        public RevenueInfo aboutUnlock(boolean aboutUnlock) {
            this.aboutUnlock = aboutUnlock;
            return this;
        }

        /**
         * Each constant carries an int code in type: 1 for IAP and 2 for IAA.
         */
        public enum RevenueType {
            IAP(1), IAA(2);
            public final int type;

            RevenueType(int type) {
                this.type = type;
            }
        }

        /**
         * The int codes run from 1 to 11 in declaration order.
         */
        public enum AdFormat {
            BANNER(1), INTERSTITIAL_IMAGE(2), APP_OPEN(3), PRELOAD_APP_OPEN(4), NATIVE(5), IN_STREAM_VIDEO(6), REWARD_VIDEO(7), INTERSTITIAL_VIDEO(8), DRAW(9), MIXED(10), REWARD_INTERSTITIAL(11);

            public final int type;

            AdFormat(int type) {
                this.type = type;
            }
        }

        public enum CurrencyType {
            USD("USD"), VND("VND"), CNY("CNY"), THP("THP"), RM("RM"), IDR("IDR"), SGD("SGD");

            private final String currencyCode;

            CurrencyType(String currencyCode) {
                this.currencyCode = currencyCode;
            }

            /**
             * Returns the code string given to the constructor, which for each of the seven
             * constants equals the constant's own name.
             */
            public final String getName() {
                return currencyCode;
            }
        }

    }

    /**
     * Settings for the detail page, copied from a Builder. The sparse collections are the
     * Builder's own instances rather than copies, so further Builder calls after build() change
     * the maps of configs already built from it.
     */
    public static class DetailPageConfig {
        /**
         * Keys for the text size, color, font and visibility maps, choosing the title at the top,
         * the title at the bottom or the description at the bottom.
         */
        public static final int TEXT_POS_TOP_TITLE = 1;
        public static final int TEXT_POS_BOTTOM_TITLE = 2;
        public static final int TEXT_POS_BOTTOM_DESC = 3;

        public final long idleTimeMs;
        public final SparseIntArray textSizes;
        public final SparseIntArray textColors;
        public final SparseArray<Typeface> textTypeFaces;
        public final SparseBooleanArray textVisibility;
        public final boolean hideLeftTopCloseAndTitle;
        public final ShortPlayDetailPageCloseListener closeListener;
        public final boolean autoPlayNextEnable;
        public final boolean playSingleItem;
        public final boolean displayProgressBar;
        public final AdCustomProvider adCustomProvider;
        /**
         * startPlayIndex, displayBottomView, displayMode and startPlayAtTimeSeconds are not final
         * and can be changed on a built config; the other fields cannot.
         */
        public int startPlayIndex;
        public final int videoProgressBarMarginToBottom;
        public boolean displayBottomView;
        public int displayMode;
        public int startPlayAtTimeSeconds;
        public final IClickInterceptor videoClickInterceptor;
        public final Drawable defaultCoverImage;

        public DetailPageConfig(Builder builder) {
            this.idleTimeMs = builder.idleTimeMs;
            this.startPlayIndex = builder.startPlayIndex;
            this.hideLeftTopCloseAndTitle = builder.hideLeftTopCloseAndTitle;
            this.closeListener = builder.closeListener;
            this.textSizes = builder.textSizes;
            this.textColors = builder.textColors;
            this.textTypeFaces = builder.textTypeFaces;
            this.autoPlayNextEnable = builder.autoPlayNextEnable;
            this.playSingleItem = builder.playSingleItem;
            this.textVisibility = builder.textVisibility;
            this.videoProgressBarMarginToBottom = builder.videoProgressBarMarginToBottom;
            this.adCustomProvider = builder.adCustomProvider;
            this.displayBottomView = builder.displayBottomView;
            this.displayProgressBar = builder.displayProgressBar;
            this.displayMode = builder.displayMode;
            this.startPlayAtTimeSeconds = builder.startPlayAtTimeSeconds;
            this.videoClickInterceptor = builder.videoClickInterceptor;
            this.defaultCoverImage = builder.defaultCoverImage;
        }

        public static class Builder {
            private long idleTimeMs;
            private final SparseIntArray textSizes = new SparseIntArray();
            private final SparseIntArray textColors = new SparseIntArray();
            private final SparseArray<Typeface> textTypeFaces = new SparseArray();
            private final SparseBooleanArray textVisibility = new SparseBooleanArray();
            private ShortPlayDetailPageCloseListener closeListener;
            private boolean hideLeftTopCloseAndTitle;
            /**
             * Episode numbering starts at 1, and this default is kept unless startPlayIndex
             * receives a positive value.
             */
            private int startPlayIndex = 1;
            private boolean autoPlayNextEnable;
            private boolean playSingleItem;
            /**
             * Defaults here are what build() passes on when the matching setter is never called;
             * for example, the bottom view and progress bar both start visible.
             */
            private int videoProgressBarMarginToBottom = 0;
            private AdCustomProvider adCustomProvider;
            private boolean displayBottomView = true;
            private boolean displayProgressBar = true;
            private int displayMode = 0;
            private int startPlayAtTimeSeconds;
            private IClickInterceptor videoClickInterceptor;
            private Drawable defaultCoverImage;

            public DetailPageConfig build() {
                return new DetailPageConfig(this);
            }

            public Builder adCustomProvider(AdCustomProvider adCustomProvider) {
                this.adCustomProvider = adCustomProvider;
                return this;
            }

            public Builder playSingleItem(boolean singleEpisodeEnable) {
                this.playSingleItem = singleEpisodeEnable;
                return this;
            }

            public Builder enableAutoPlayNext(boolean autoPlayEnable) {
                this.autoPlayNextEnable = autoPlayEnable;
                return this;
            }

            public Builder setDefaultCoverImage(Drawable coverImage) {
                this.defaultCoverImage = coverImage;
                return this;
            }

            /**
             * The argument is stored as idleTimeMs and read later as milliseconds; the default of
             * 0 applies when this setter is not called.
             */
            public Builder enableImmersiveMode(long idleTime) {
                this.idleTimeMs = idleTime;
                return this;
            }

            /**
             * pos should be one of the TEXT_POS constants, and a second call with the same pos
             * replaces the earlier size. The color, visibility and font setters below work the
             * same way.
             */
            public Builder displayTextSize(int pos, int size) {
                this.textSizes.put(pos, size);
                return this;
            }

            public Builder displayTextColor(int pos, int color) {
                this.textColors.put(pos, color);
                return this;
            }

            public Builder displayTextVisibility(int pos, boolean visible) {
                this.textVisibility.put(pos, visible);
                return this;
            }

            /**
             * Both values are set together, so the close listener is replaced even when only the
             * hide flag is meant to change.
             */
            public Builder hideLeftTopCloseAndTitle(boolean hideSkipAndTitle, ShortPlayDetailPageCloseListener listener) {
                this.hideLeftTopCloseAndTitle = hideSkipAndTitle;
                this.closeListener = listener;
                return this;
            }

            public Builder displayTextFont(int pos, Typeface tf) {
                this.textTypeFaces.put(pos, tf);
                return this;
            }

            public Builder startPlayIndex(int index) {
                // Zero and negative values are ignored. For example, startPlayIndex(0) keeps the
                // earlier value, which is 1 by default.
                if (index > 0) {
                    this.startPlayIndex = index;
                }
                return this;
            }

            public Builder progressBarMarginToBottom(int bottomMargin) {
                // Negative margins are clamped rather than ignored. For example, -5 becomes 0,
                // while 12 stays 12.
                this.videoProgressBarMarginToBottom = bottomMargin >= 0 ? bottomMargin : 0;
                return this;
            }

            public Builder startPlayAtTimeSeconds(int seconds) {
                // Negative seconds leave the previous value in place, unlike
                // progressBarMarginToBottom, which clamps to 0. For example, -3 keeps whatever was
                // set before.
                if (seconds >= 0) {
                    this.startPlayAtTimeSeconds = seconds;
                }
                return this;
            }

            public Builder displayProgressBar(boolean display) {
                this.displayProgressBar = display;
                return this;
            }

            public Builder setVideoDisplayMode(int display) {
                this.displayMode = display;
                return this;
            }

            public Builder displayBottomExtraView(boolean display) {
                this.displayBottomView = display;
                return this;
            }

            public Builder setVideoClickInterceptor(IClickInterceptor interceptor) {
                this.videoClickInterceptor = interceptor;
                return this;
            }
        }
    }

    /**
     * 初始化配置参数
     */
    public static class Config {
        public final boolean debug;
        public final String appId;
        public final String licenseAssertPath;
        public final String userId;
        public final String securityKey;
        public final String vodAppId;
        public final boolean autoInitVideoPlayer;

        /**
         * The constructor is private, so a Config can only be made through Builder.build().
         */
        private Config(Builder builder) {
            this.appId = builder.appId;
            this.licenseAssertPath = builder.licenseAssertPath;
            this.debug = builder.debug;
            this.userId = builder.userId;
            this.securityKey = builder.securityKey;
            this.vodAppId = builder.vodAppId;
            this.autoInitVideoPlayer = builder.autoInitVideoPlayer;
        }

        public static class Builder {
            private boolean debug;
            private String appId;
            private String licenseAssertPath;
            private String userId;
            private String securityKey;
            private String vodAppId;
            /**
             * autoInitVideoPlayer is the only setting with a non-default starting value: it is
             * true unless turned off explicitly.
             */
            private boolean autoInitVideoPlayer = true;


            /**
             * @param appId 申请的App Id
             * @return
             */
            public Builder appId(String appId) {
                this.appId = appId;
                return this;
            }

            /**
             * xgplayer License assertPath
             *
             * @param licenseAssertPath
             * @return
             */
            public Builder licenseAssertPath(String licenseAssertPath) {
                this.licenseAssertPath = licenseAssertPath;
                return this;
            }

            /**
             * 是否开启调试模式
             *
             * @param debug
             */
            public Builder debug(boolean debug) {
                this.debug = debug;
                return this;
            }

            /**
             * @param userId 用户id，使用三方登录的用户id
             * @return
             */
            public Builder userId(String userId) {
                this.userId = userId;
                return this;
            }

            public Builder securityKey(String securityKey) {
                this.securityKey = securityKey;
                return this;
            }

            /**
             * @param vodAppId 云厂商申请的appid，如使用云厂商内购，需开售时申请的
             * @return
             */
            public Builder vodAppId(String vodAppId) {
                this.vodAppId = vodAppId;
                return this;
            }

            /**
             * 是否自动初始化xgplayer
             * <p>
             * 默认true，若为false，宿主需要主动设置视频数据源提供商
             */
            public Builder autoInitVideoPlayer(boolean autoInitVideoPlayer) {
                this.autoInitVideoPlayer = autoInitVideoPlayer;
                return this;
            }

            /**
             * Each call creates a new Config from the Builder's current values; no field is
             * checked for null or emptiness.
             */
            public Config build() {
                return new Config(this);
            }
        }
    }

    /**
     * Error codes reported to listeners. SUCCESS is 0, and the SDK-side conditions defined here
     * use negative codes.
     */
    public static class ErrorInfo {
        public static final ErrorInfo SUCCESS = new ErrorInfo(0, "Success");
        public static final ErrorInfo SDK_NOT_INITIALIZED = new ErrorInfo(-2, "SDK not initialized");

        public static final ErrorInfo SDK_NOT_AVAILABLE_BY_AGE_LOWER_THAN_18 = new ErrorInfo(-3, "Not available for current user");

        /**
         * 主导播地区不支持
         */
        public static final int ERROR_CODE_CURRENT_COUNTRY_NOT_SUPPORT = 10011;


        public final int code;
        public final String msg;

        public ErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "ErrorInfo{" + "code=" + code + ", msg='" + msg + '\'' + '}';
        }
    }

    /**
     * dataList is created empty and is final, so results are added to this same list rather than
     * replacing it; fromCache and hasMore default to false.
     */
    public static class FeedListLoadResult<T> {
        public final List<T> dataList = new ArrayList<>();
        public boolean fromCache;
        public boolean hasMore;

        @Override
        @NonNull
        public String toString() {
            // Delegates to Object.toString, so the printed form does not include the list contents
            // or the flags.
            return super.toString();
        }
    }

    public static class StatusExtraInfo {
        public int totalLikeCount;
        public int totalCollectCount;

        /**
         * episodeData is dereferenced unconditionally and must not be null; a null shortPlay
         * leaves totalCollectCount at 0.
         */
        public StatusExtraInfo(ShortPlay shortPlay, EpisodeData episodeData) {
            this.totalLikeCount = episodeData.totalLikeCount;
            if (shortPlay != null) {
                this.totalCollectCount = shortPlay.totalCollectCount;
            }
        }
    }

    public interface IControlView {
        /**
         * fragmentContext is the detail page the view belongs to, and episodeIndex is the episode
         * the view is bound to.
         */
        void bindItemData(ShortPlayFragment fragmentContext, ShortPlay dramaInfo, int episodeIndex);

        ControlViewType getControlViewType();
    }

    public interface PSSDKInitListener {
        /**
         * @param isSuccess 是否成功
         * @param info      当isSuccess为false时，该字段包含错误信息
         */
        void onInitFinished(boolean isSuccess, ErrorInfo info);
    }


    public interface ShortPlayDetailPageListener {
        /**
         * 某一集视频播放结束
         *
         * @param curShortPlay 当前短剧综合类信息
         * @param episodeIndex 当前播放的剧集
         */
        void onVideoPlayCompleted(ShortPlay curShortPlay, int episodeIndex);

        /**
         * 当前短剧集视频播放结束切换回来了
         *
         * @param curShortPlay
         * @param episodeIndex
         */
        void onShortPlayPlayed(ShortPlay curShortPlay, int episodeIndex);

        /**
         * 播放过程进度更新
         *
         * @param curShortPlay 当前短剧综合类信息
         * @param current      当前播放到的位置，单位秒
         * @param duration     总时长
         */
        void onProgressChange(ShortPlay curShortPlay, int episodeIndex, int current, int duration);

        /**
         * 获取到某一集视频相关信息
         *
         * @param info
         */
        void onVideoInfoFetched(ShortPlay shortPlay, int episodeIndex, VideoPlayInfo info);

        /**
         * 视频播放状态有变化
         *
         * @param curShortPlay 当前短剧综合类信息
         * @param state        播放状态
         */
        void onVideoPlayStateChanged(ShortPlay curShortPlay, int episodeIndex, int state);

        /**
         * 视频切换某一集播放
         *
         * @param episodeIndex 当前播放的剧集
         */
        void onItemSelected(int episodeIndex, ItemType type, int drawAdPosition);

        boolean onPlayFailed(ErrorInfo info);

        void onEnterImmersiveMode();

        void onExitImmersiveMode();

        boolean isNeedBlock(ShortPlay curShortPlay, int episodeIndex);

        /**
         * 需要展示广告解锁
         *
         * @param dramaInfo            当前播放的短剧
         * @param dramaPositionInIndex 当前播放的剧集
         * @param listener             广告解锁结果回调
         */
        void showAdIfNeed(ShortPlay dramaInfo, int dramaPositionInIndex,
                          ShortPlayBlockResultListener listener);

        List<View> onObtainPlayerControlViews();

        enum ItemType {
            VIDEO, AD
        }
    }

    /**
     * 应用返回逻辑监听，如未实现{@link ShortPlayDetailPageCloseListener} ，SDK不会显示标题和退出按钮；
     * 如需展示，实现onCloseClicked即可
     */
    public interface ShortPlayDetailPageCloseListener {
        boolean onCloseClicked();
    }

    public interface ActionResultListener {
        void onSuccess();

        void onFail(ErrorInfo info);
    }

    /**
     * This interface redeclares the callback methods of ShortPlayRequests.FeedListCallback for
     * category results, so a listener can be passed straight to the loader.
     */
    public interface CategoryListResultListener extends ShortPlayRequests.FeedListCallback<ShortPlay.ShortPlayCategory> {
        void onFail(ErrorInfo info);

        void onSuccess(FeedListLoadResult<ShortPlay.ShortPlayCategory> result);
    }

    /**
     * Here onSuccess may throw IOException, so implementations can do IO in the callback without
     * wrapping it.
     */
    public interface FeedListResultListener extends ShortPlayRequests.FeedListCallback<ShortPlay> {
        @Override
        void onFail(ErrorInfo info);

        @Override
        void onSuccess(FeedListLoadResult<ShortPlay> result) throws IOException;
    }

    public interface AdCustomProvider {
        /**
         * 获取视频信息流广告配置位置，需要与媒体平台申请的广告位一一对应
         * 请提前向广告平台申请好广告位，并设置到此处
         *
         * @return
         */
        List<Integer> getDetailDrawAdPositions();

        DrawAdProvider getDrawAdProvider();
    }

    /**
     * Used through AdCustomProvider.getDrawAdProvider; onObtainAdView receives both the ad
     * position and the controller position.
     */
    public interface DrawAdProvider {
        void onPrepareAd();

        View onObtainAdView(int drawAdPosition, int controllerPosition);

        void onDestroy();
    }

    public interface IControlLoadingView extends IControlView {
        void startAnimating();

        void stopAnimating();
    }

    public interface ShortPlayBlockResultListener {
        void onShortPlayUnlocked();
    }

    /**
     * Int codes run from 1 to 5 for the built-in view kinds; CUSTOM uses 99.
     */
    public enum ControlViewType {
        Like(1), Collect(2), Share(3), Loading(4), ERROR_PAGE(5), CUSTOM(99);
        public final int type;

        ControlViewType(int type) {
            this.type = type;
        }
    }

    public interface IControlStatusView extends IControlView {
        ControlStatus getCurrentStatus(ShortPlay shortPlay, int episodeIndex);

        /**
         * Receives the status before the click and returns the status that should follow it.
         */
        ControlStatus onClicked(ShortPlay shortPlay, int episodeIndex, ControlStatus originStatus);

        /**
         * extraInfo carries the like and collect counts built by StatusExtraInfo from the short
         * play and episode.
         */
        void setCurrentStatus(ShortPlay shortPlay, int episodeIndex, ControlStatus status, StatusExtraInfo extraInfo);
    }

    public enum ControlStatus {
        Normal, Selected,
    }

    public interface IClickInterceptor {
        /**
         * 视频点击事件，外层想要拦截事件
         *
         * @return 是否需要拦截
         */
        boolean onInterceptClick();
    }
}
