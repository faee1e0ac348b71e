package app.model;

/**
 * 广告占位标记
 */
public interface FeedAdItem {
}
