package app.view2;

import android.animation.ArgbEvaluator;
import android.view.View;

public final class ActivityLauncherBinding {

    private ActivityLauncherBinding() {
    }

    /**
     * The colour at fraction between startColor (0) and endColor (1), each ARGB channel blended as ArgbEvaluator does.
     */
    public static int evaluateColor(float fraction, int startColor, int endColor) {
        return (Integer) new ArgbEvaluator().evaluate(fraction, startColor, endColor);
    }

    /**
     * Fills the view's background with the colour.
     */
    public static void setColor(View view, int color) {
        view.setBackgroundColor(color);
    }
}
