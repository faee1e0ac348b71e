/*
 * Holds width and height exactly as given, with no check for zero or negative values, and neither
 * can change later.
 */
package org.tellevo.ads.core.manager.banner;

/**
 * A banner's size in dp.
 */
public class BannerSize {

    private final int width;
    private final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
