/*
 * Sets a view's colour, text colour, text size or scale for an animation progress value, blending
 * from a start setting to an end setting. Null views are skipped, and so are views that are not
 * TextViews when setting text colour.
 */
package app.view2;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewPropertyUpdater
{
    public void applyColor(@NonNull View view, int startColor, int endColor, float progress) {
        // Passes the progress, start colour and end colour to
        // ActivityLauncherBinding.evaluateColor and applies the result through setViewColor.
        setViewColor(view, ActivityLauncherBinding.evaluateColor(progress, startColor, endColor));
    }

    public void applyTextColor(@NonNull View view, int startTextColor, int endTextColor, float progress) {
        TextView textView = view instanceof TextView ? ((TextView)view) :null;
        if (textView != null) {
            textView.setTextColor(ActivityLauncherBinding.evaluateColor(progress, startTextColor, endTextColor));
        }
    }

    public void applyTextSize(@Nullable TextView view, float startTextSize,
                               float endTextSize, float progress) {
        if (view != null) {
            // Linear blend in pixels: start 10, end 20 and progress 0.5 set 15px. Progress is not
            // clamped, so 1.5 gives 25px.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, startTextSize + (endTextSize - startTextSize) * progress);
        }
    }

    public void applyScale(@Nullable View view, float startScale,
                             float endScale, float progress) {
        if (view != null) {
            // The same blend is applied to both axes, so this method always scales the view
            // evenly.
            float scale = startScale + (endScale - startScale) * progress;
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    public void setViewColor(@Nullable View view, int color)
    {
        if (view != null)
        {
            ActivityLauncherBinding.setColor(view, color);
        }
    }
}
