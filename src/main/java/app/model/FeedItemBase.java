package app.model;

/**
 * 内容项基类
 */
public abstract class FeedItemBase {

  /**
   * 内容项类型
   *
   * @return view type
   */
  public abstract int getViewType();
}
