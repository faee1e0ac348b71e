/*
 * Defines the ad status values in declaration order and compares them by that order. For example,
 * TIMEOUT is declared last, so TIMEOUT.isAtLeast(DESTROYED) is true and TIMEOUT.isBetween(LOADING,
 * SHOWING) is false.
 */
package org.tellevo.ads.core.manager;

import androidx.annotation.NonNull;

/**
 * 广告状态的枚举。
 *
 * <p>按声明顺序由低到高排列，可使用比较方法（{@link #isAtLeast(AdStatus)} 等）进行状态比较。
 * </p>
 */
public enum AdStatus {
    /** 空闲。 */
    IDLE,
    /** 正在加载中。 */
    LOADING,
    /** 已准备好，可展示。 */
    READY_TO_DISPLAY,
    /** 正在展示中。 */
    SHOWING,
    /** 已销毁。 */
    DESTROYED,
    /** 超时。 */
    TIMEOUT;

    /** 判断当前状态是否至少达到指定状态（≥）。 */
    public boolean isAtLeast(@NonNull AdStatus other) {
        // Compares declaration positions, so a status counts as at least itself.
        return compareTo(other) >= 0;
    }

    /** 判断当前状态是否至多达到指定状态（≤）。 */
    public boolean isAtMost(@NonNull AdStatus other) {
        return compareTo(other) <= 0;
    }

    /** 判断当前状态是否介于两个状态之间（≥ first 且 ≤ second）。 */
    public boolean isBetween(@NonNull AdStatus first, @NonNull AdStatus second) {
        // Both bounds are inclusive, and the result is false when first comes after second.
        return isAtLeast(first) && isAtMost(second);
    }

    /** 判断当前状态是否与指定状态相等。 */
    public boolean isEqualTo(@NonNull AdStatus other) {
        return compareTo(other) == 0;
    }

    /** 判断当前状态是否严格大于指定状态。 */
    public boolean isGreaterThan(@NonNull AdStatus other) {
        return compareTo(other) > 0;
    }

    /** 判断当前状态是否严格小于指定状态。 */
    public boolean isLessThan(@NonNull AdStatus other) {
        return compareTo(other) < 0;
    }
}
