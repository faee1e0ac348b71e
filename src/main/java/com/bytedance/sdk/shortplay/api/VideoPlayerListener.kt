package com.bytedance.sdk.shortplay.api

import com.bytedance.sdk.shortplay.api.data.VideoData

/**
 * 短剧播放页监听器
 *
 */
interface VideoPlayerListener : PSSDK.ShortPlayDetailPageListener {

    fun getFragment(): ShortPlayFragment

    /**
     * 获取某一集需要跳转到的播放位置
     *
     * @param videoData 视频数据。
     * @return 某一集需要跳转到的播放位置，单位：秒
     */
    fun getVideoPlayAtTimeSeconds(videoData: VideoData?): Int

    /**
     * 是否静音
     */
    fun isMuted(): Boolean

    /**
     * 播放页面是否可见
     */
    fun isPageVisible(): Boolean

    /**
     * 获取当前播放页面的会话id
     *
     * @return 播放页面的会话id。
     */
    fun getSessionId(): String

    /**
     * 处理视频点击事件。
     */
    fun handleVideoClick()

    /**
     * 处理被屏蔽的视频。
     *
     * @param videoData 视频数据。
     * @param listener  结果回调。
     */
    fun handleBlockedVideo(videoData: VideoData, listener: PSSDK.ShortPlayBlockResultListener)
}
