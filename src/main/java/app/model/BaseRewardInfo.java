package app.model;

/**
 * 奖励/激励信息基类。
 */
public abstract class BaseRewardInfo {
  // no base contract
}
