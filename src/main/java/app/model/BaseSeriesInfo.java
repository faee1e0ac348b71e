package app.model;

/**
 * 剧集/作品基类。
 */
public abstract class BaseSeriesInfo {
  // no base contract
}
