// Stand-in for the video engine's resolution list (com.ss.ttvideoengine): an index and a label per quality.
package com.ss.ttvideoengine;

public enum Resolution {
    Undefine(-1, ""), Standard(0, "360p"), High(1, "480p"), SuperHigh(2, "720p"), ExtremelyHigh(3, "1080p"), FourK(4, "4k");

    private final int index;
    private final String label;

    Resolution(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    /** The label for a media type (model.VideoRef.TYPE_VIDEO), e.g. "720p". */
    public String toString(int type) {
        return label;
    }

    public static Resolution[] getAllResolutions() {
        return new Resolution[]{Standard, High, SuperHigh, ExtremelyHigh, FourK};
    }
}
