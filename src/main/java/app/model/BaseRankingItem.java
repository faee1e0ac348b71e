package app.model;

/**
 * 排行榜条目基类。
 */
public abstract class BaseRankingItem {
  // no base contract
}
