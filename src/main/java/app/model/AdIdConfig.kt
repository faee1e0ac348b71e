package app.model

/**
 * 广告 ID 配置数据类
 *
 * 包含各种广告类型的 ID 配置列表、广告加载比例和版本信息。
 * 每个广告类型都有对应的 ID 列表，列表中包含不同优先级的广告 ID。
 *
 * @property maxRewardIdList Max 平台激励视频广告 ID 列表
 * @property maxInterstitialIdList Max 平台插屏广告 ID 列表
 * @property maxOpenIdList Max 平台开屏广告 ID 列表
 * @property maxOpenSessionIdList Max 平台开屏会话广告 ID 列表
 * @property maxNativeIdList Max 平台原生广告 ID 列表
 * @property admobRewardIdList Admob 平台激励视频广告 ID 列表
 * @property admobInterstitialIdList Admob 平台插屏广告 ID 列表
 * @property admobOpenIdList Admob 平台开屏广告 ID 列表
 * @property admobOpenSessionIdList Admob 平台开屏会话广告 ID 列表
 * @property admobNativeIdList Admob 平台原生广告 ID 列表
 * @property maxAdPercent Max 平台广告加载比例（0-100）
 * @property admobAdPercent Admob 平台广告加载比例（0-100）
 * @property version 配置版本号
 */
data class AdIdConfig(
    var maxRewardIdList: List<AdIdPriorityConfig>?,
    
    var maxInterstitialIdList: List<AdIdPriorityConfig>?,
    
    var maxOpenIdList: List<AdIdPriorityConfig>?,
    
    var maxOpenSessionIdList: List<AdIdPriorityConfig>?,
    
    var maxNativeIdList: List<AdIdPriorityConfig>?,
    
    var admobRewardIdList: List<AdIdPriorityConfig>?,
    var admobInterstitialIdList: List<AdIdPriorityConfig>?,
    var admobOpenIdList: List<AdIdPriorityConfig>?,
    var admobOpenSessionIdList: List<AdIdPriorityConfig>?,
    var admobNativeIdList: List<AdIdPriorityConfig>?,
    var maxAdPercent: Int,
    var admobAdPercent: Int,
    var version: String
) {
    companion object {
        private val EMPTY = AdIdConfig(
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            ArrayList(),
            null,
            null,
            null,
            null,
            null,
            100,
            0,
            "default"
        )

        val DEFAULT = AdIdConfig(
            mutableListOf(
            AdIdPriorityConfig(1, "YOUR_MAX_REWARD_AD_UNIT_ID_1"),
            AdIdPriorityConfig(3, "YOUR_MAX_REWARD_AD_UNIT_ID_2")
        ),
            mutableListOf(
            AdIdPriorityConfig(1, "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_1"),
            AdIdPriorityConfig(3, "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_2")
        ),
            mutableListOf(
            AdIdPriorityConfig(2, "YOUR_MAX_OPEN_AD_UNIT_ID")
        ),
            mutableListOf(
            AdIdPriorityConfig(1,"YOUR_MAX_OPEN_SESSION_AD_UNIT_ID")
        ),
            mutableListOf(
            AdIdPriorityConfig(1, "YOUR_MAX_NATIVE_AD_UNIT_ID_1"),
            AdIdPriorityConfig(2, "YOUR_MAX_NATIVE_AD_UNIT_ID_2")
        ),
            null,
            null,
            null,
            null,
            null,
            100,
            0,
            "default"
        )
    }
}
