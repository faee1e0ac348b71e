package app.model;

/**
 * 章节基类。
 */
public abstract class BaseChapterInfo {
  // no base contract
}
