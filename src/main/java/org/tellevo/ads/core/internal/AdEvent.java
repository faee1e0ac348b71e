package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * 定义广告事件类型的枚举。
 * 该枚举列出了在广告展示过程中可能产生的不同事件，
 * 包括广告展示、曝光、点击等关键节点的事件标识。
 */

public enum AdEvent {
    /**
     * 广告已展示。
     */
    DISPLAYED,
    /**
     * 广告展示失败。
     */
    DISPLAY_FAILED,
    /**
     * 广告曝光已记录。
     */
    IMPRESSION,
    /**
     * 用户点击了广告。
     */
    CLICK,
    /**
     * 广告被隐藏或关闭。
     */
    HIDDEN,
    /**
     * 用户获得了奖励。
     */
    REWARD_EARNED;

    private AdsError error;

    /**
     * 设置与广告事件相关联的错误信息。
     *
     * @param error 与广告事件相关的AdsError对象。
     */
    public void setError(AdsError error) {
        this.error = error;
    }

    /**
     * 获取与广告事件关联的错误信息。
     *
     * @return 返回与广告事件关联的AdsError对象。
     */
    public AdsError getError() {
        return error;
    }

}
