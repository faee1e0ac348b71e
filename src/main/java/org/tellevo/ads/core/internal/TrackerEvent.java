/*
 * Lists tracker event kinds, each carrying a fixed integer code read through getValue.
 */
package org.tellevo.ads.core.internal;

public enum  TrackerEvent {
    IMPRESSION(1),
    MRC50(2),
    MRC100(3),
    VIDEO50(4);
    private final int value;
    TrackerEvent(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
