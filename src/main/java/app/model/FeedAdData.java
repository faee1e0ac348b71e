/*
 * Immutable feed ad placeholder defined only by its insertion position; equality, hashing and
 * toString all come from that one int, so two placeholders at the same position compare equal.
 */
package app.model;

/**
 * 广告占位数据
 */
public final class FeedAdData implements FeedAdItem {

  /** 在内容流中的插入位置 */
  private final int position;

  public FeedAdData(int position) {
    this.position = position;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FeedAdData)) {
      return false;
    }
    FeedAdData other = (FeedAdData) o;
    return position == other.position;
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(position);
  }

  @Override
  public String toString() {
    return "FeedAdData(position=" + position + ")";
  }

  public final int getPosition() {
    return position;
  }
}
