/*
 * Immutable value holding three ints: an item index, a free-episodes index and a type. Two
 * instances are equal only when all three fields match.
 */
package app.model;

public final class PurchaseVideoSuccess {

  private final int index;                 // 当前 item index
  private final int freeEpisodesIndex;

  private final int type;

  public PurchaseVideoSuccess(int index, int freeEpisodesIndex, int type) {
    this.index = index;
    this.freeEpisodesIndex = freeEpisodesIndex;
    this.type = type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PurchaseVideoSuccess)) {
      return false;
    }
    PurchaseVideoSuccess other = (PurchaseVideoSuccess) o;
    // Comparison stops at the first field that differs; the order of the checks does not change
    // the result.
    if (index != other.index) {
      return false;
    }
    if (freeEpisodesIndex != other.freeEpisodesIndex) {
      return false;
    }
    return type == other.type;
  }

  @Override
  public int hashCode() {
    // Folds the three fields with multiplier 31. For index 1, freeEpisodesIndex 2 and type 3 the
    // hash is (1*31+2)*31+3 = 1026; large values wrap silently.
    return (Integer.hashCode(index) * 31 + Integer.hashCode(freeEpisodesIndex)) * 31
        + Integer.hashCode(type);
  }

  @Override
  public String toString() {
    return "PurchaseVideoSuccess(index=" + index + ", freeEpisodesIndex=" + freeEpisodesIndex
        + ", type=" + type + ")";
  }

  public int getFreeEpisodesIndex() {
    return freeEpisodesIndex;
  }
  public int getIndex() {
    return index;
  }
  public int getType() { return type;}
}
