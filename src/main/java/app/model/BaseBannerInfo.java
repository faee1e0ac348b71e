package app.model;

/**
 * Banner / 活动配置基类。
 */
public abstract class BaseBannerInfo {
  // no base contract
}
