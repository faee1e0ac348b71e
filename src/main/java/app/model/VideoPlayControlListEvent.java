/*
 * Immutable signal carrying only a play-or-stop flag. Equality, hashing and toString use that flag
 * alone, so any two play events are interchangeable, and likewise any two stop events.
 */
package app.model;

/**
 * 列表页播放控制事件（不带数据：仅表达“要播/要停”）
 */
public final class VideoPlayControlListEvent {
  private final boolean play; // true=要播放；false=要停止

  public VideoPlayControlListEvent(boolean play) {
    this.play = play;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof VideoPlayControlListEvent)) {
      return false;
    }
    VideoPlayControlListEvent other = (VideoPlayControlListEvent) o;
    return play == other.play;
  }

  @Override
  public int hashCode() {
    return Boolean.hashCode(play);
  }

  @Override
  public String toString() {
    return "VideoPlayControlListEvent(play=" + play + ")";
  }
}
