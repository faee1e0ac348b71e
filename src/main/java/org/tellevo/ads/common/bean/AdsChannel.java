package org.tellevo.ads.common.bean;

/**
 * Demand channels; a ready ad of a higher priority is shown first.
 */
public enum AdsChannel {
    GOOGLE("google", 1),
    SITE("site", 2),
    RTB("rtb", 0);

    private final String name;
    private final int priority;

    AdsChannel(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }
}
