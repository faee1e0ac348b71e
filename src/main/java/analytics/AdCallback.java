package analytics;

import android.app.Application;

/**
 * 广告模块回调接口
 */
public interface AdCallback {
  /**
   * 初始化方法
   *
   * @param context 上下文，如 Application
   * @param isDebug 是否开启调试模式
   */
  void initAd(Application context, boolean isDebug);

  /**
   * 广告事件回调
   * @param event 事件名称
   * @param eventParams 事件参数
   */
  void onAdEvent(String event, EventParams eventParams);

  /**
   * 广告处理结果回调
   *
   * @param params 广告结果参数
   */
  void onAdResult(EventParams params);
}
