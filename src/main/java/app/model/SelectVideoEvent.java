/*
 * Immutable event holding a single item index. Two instances are equal exactly when their indices
 * match, and the hash is the index itself.
 */
package app.model;

public final class SelectVideoEvent {

  private final int index; // 当前 item index

  public SelectVideoEvent(int index) {
    this.index = index;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SelectVideoEvent)) {
      return false;
    }
    SelectVideoEvent other = (SelectVideoEvent) o;
    return index == other.index;
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(index);
  }

  @Override
  public String toString() {
    return "SelectVideoEvent(index=" + index + ")";
  }
}
