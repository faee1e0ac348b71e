/*
 * Lists series genres, each pairing a numeric code from 1 to 14 with a Chinese display label. The
 * entries list wraps values() so the constants can be walked as Kotlin enum entries.
 */
package app.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 剧集类型
 */
public enum GenreType {
  MALE(1L, "男频"),
  FEMALE(2L, "女频"),
  URBAN(3L, "都市"),
  MYSTERY(4L, "悬疑"),
  MODERN_ROMANCE(5L, "现言"),
  ANCIENT_ROMANCE(6L, "古言"),
  MILITARY(7L, "军事"),
  FANTASY(8L, "玄幻"),
  PASSION(9L, "热血"),
  HISTORY(10L, "历史"),
  COMEDY(11L, "喜剧"),
  ACTION(12L, "动作"),
  ANIME(13L, "二次元"),
  OTHER(14L, "其他");

  private final long code;
  private final String label;

  GenreType(long code, String label) {
    this.code = code;
    this.label = label;
  }

  /**
   * Returns the numeric code, for example 3 for URBAN.
   */
  public long getCode() {
    return code;
  }

  private static final EnumEntries<GenreType> lookup = EnumEntriesKt.enumEntries(values());

}
