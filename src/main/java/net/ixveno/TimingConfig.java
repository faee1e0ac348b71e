/*
 * Process-wide timing settings kept in static fields and read through getters on a singleton. The
 * defaults are level -1, min and max delay 500, disabled, and timestamp 0. Only the timestamp has
 * a setter.
 */
package net.ixveno;

public final class TimingConfig {

    private TimingConfig() {

    }

    private static int level = -1;

    private static long minDelay = 500;
    private static long maxDelay = 500;

    private static boolean enabled = false;

    // 时间戳
    private static long timestamp = 0;

    public final static TimingConfig instance = new TimingConfig();

    public final int getLevel() {
        return level;
    }

    public final long getMinDelay() {
        return minDelay;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        TimingConfig.timestamp = timestamp;
    }
}
