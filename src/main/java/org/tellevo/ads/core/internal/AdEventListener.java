package org.tellevo.ads.core.internal;

/**
 * 定义广告事件监听接口，用于处理广告相关的事件回调。
 * 当广告状态发生变化时，此接口用于通知监听器。
 */

public interface AdEventListener {
    /**
     * 当广告事件发生时调用此方法。
     *
     * @param event 广告事件类型，包含具体的事件信息以及相关错误信息。
     */
    void onAdEvent(AdEvent event);
}
