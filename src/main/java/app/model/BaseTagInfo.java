package app.model;

/**
 * 标签/分类基类。
 */
public abstract class BaseTagInfo {
  // no base contract
}
