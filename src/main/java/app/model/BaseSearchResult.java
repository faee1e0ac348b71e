package app.model;

/**
 * 搜索结果项基类。
 */
public abstract class BaseSearchResult {
  // no base contract
}
