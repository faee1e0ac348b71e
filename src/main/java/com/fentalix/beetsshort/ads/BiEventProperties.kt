/*
 * Lists the parameter keys an ad BI event can carry, from ad type and placement through revenue,
 * errors and load time.
 */
package com.fentalix.beetsshort.ads

/**
 * 广告 BI 事件参数, 上报时取 name 的小写
 */
@Suppress("EnumEntryName")
enum class BiEventProperties {
    ad_type,
    placementId,
    ad_channel,
    scenes_id,
    NetworkFirmId,
    NetworkPlacementId,
    Revenue,
    Ecpm,
    CRID,
    show_type,
    error_code,
    error_info,
    load_duration_ms,
    u_type,
    times,
    result
}
