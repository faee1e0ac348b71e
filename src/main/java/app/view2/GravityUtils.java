/*
 * Tests whether an Android gravity value centres content on both axes.
 */
package app.view2;

import android.view.Gravity;

public abstract class GravityUtils {

    /**
     * Check if the gravity is centered both vertically and horizontally
     */
    public static final boolean isCenter(int gravity) {
        boolean isVertical = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
        // Resolving with LTR turns START and END into LEFT and RIGHT. Gravity.CENTER passes this
        // test, while CENTER_VERTICAL combined with START does not.
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, 0); // 0 == LTR
        int maskedGravity = absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        boolean isHorizontal = maskedGravity == Gravity.CENTER_HORIZONTAL;
        return isVertical && isHorizontal;
    }
}
