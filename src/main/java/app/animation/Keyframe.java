/*
 * Holds one animation segment: a start and end value, the frames where it begins and ends, and
 * either one interpolator or separate x and y interpolators. Frames become 0–1 progress values,
 * measured from the composition's start frame and scaled by its duration, and containsProgress
 * uses them to test whether a progress value falls inside this segment. Start and end values are
 * stored as Object; the float and int getters unbox them on first use and cache the result. A
 * keyframe without a composition spans all progress, from 0 to 1.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe
{
    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final float startFrame;
    public Float endFrame;
    @Nullable
    private final LottieComposition composition;

    /**
     * A field still equal to this marker has not been read yet, so its getter casts again; a value
     * that really equals the marker is re-cast on every call.
     */
    private float cachedStartFloat = -3987645.8f;
    private float cachedEndFloat = -3987645.8f;
    private int cachedStartInt = 784923401;
    private int cachedEndInt = 784923401;
    public final Object startValue;
    public Object endValue;
    /**
     * Float.MIN_VALUE marks progress as not yet computed. The first getter call fills it in and
     * nothing resets it, so changing endFrame afterwards does not change an endProgress that is
     * already cached.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    public PointF startPoint = null;
    public PointF endPoint = null;

    public Keyframe(LottieComposition composition, @Nullable Object startValue, @Nullable Object endValue, @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame)
    {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, @Nullable Object startValue, @Nullable Object endValue, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame)
    {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(LottieComposition composition,
                @Nullable Object startValue, @Nullable Object endValue,
                @Nullable Interpolator interpolator,
                @Nullable Interpolator xInterpolator,
                @Nullable Interpolator yInterpolator,
                float startFrame, @Nullable Float endFrame)
    {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    @Override
    public String toString()
    {
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }

    /**
     * Non duration frame
     */
    public Keyframe(Object value)
    {
        composition = null;
        startValue = value;
        endValue = value;
        interpolator = null;
        xInterpolator = null;
        yInterpolator = null;
        // MIN_VALUE and MAX_VALUE make the frame range cover every frame; with no composition the
        // progress getters return 0 and 1 regardless.
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    private Keyframe(Object startValue, Object endValue)
    {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        interpolator = null;
        xInterpolator = null;
        yInterpolator = null;
        startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Builds a keyframe with no composition between the two values; nothing is read from this
     * instance.
     */
    public Keyframe createKeyframe(Object startValue, Object endValue)
    {
        return new Keyframe(startValue, endValue);
    }

    // This is the animated keyframe time.
    public float getStartProgress()
    {
        if (composition == null)
        {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE)
        {
            // Example: a composition starting at frame 10 and 100 frames long, with startFrame 35,
            // gives (35 - 10) / 100 = 0.25.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getEndProgress()
    {
        if (composition == null)
        {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE)
        {
            if (endFrame == null)
            {
                // The current keyframe is the last one.
                endProgress = 1f;
            }
            else
            {
                // Continuing the example, endFrame 60 adds (60 - 35) / 100 = 0.25, giving 0.5;
                // calling getStartProgress here also caches the start progress.
                endProgress = getStartProgress() + (endFrame - startFrame) / composition.getDurationFrames();
            }
        }
        return endProgress;
    }

    public float getStartFloat()
    {
        if (cachedStartFloat == -3987645.8f)
        {
            // The cast unboxes, so startValue must be a Float; any other type throws
            // ClassCastException and null throws NullPointerException.
            cachedStartFloat = (float) startValue;
        }
        return cachedStartFloat;
    }

    public float getEndFloat()
    {
        if (cachedEndFloat == -3987645.8f)
        {
            cachedEndFloat = (float) endValue;
        }
        return cachedEndFloat;
    }

    public int getStartInt()
    {
        if (cachedStartInt == 784923401)
        {
            // Same unboxing rule as the float getters, but the value must be an Integer.
            cachedStartInt = (int) startValue;
        }
        return cachedStartInt;
    }

    public int getEndInt()
    {
        if (cachedEndInt == 784923401)
        {
            cachedEndInt = (int) endValue;
        }
        return cachedEndInt;
    }

    public boolean hasNoInterpolator()
    {
        // True only when all three interpolator fields are null, whichever constructor built the
        // keyframe.
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    public boolean containsProgress(float progress)
    {
        // Half-open range: in the 0.25–0.5 example, 0.25 is inside and 0.5 belongs to the next
        // keyframe; a keyframe without a composition covers [0, 1), so exactly 1 is outside.
        return progress >= getStartProgress() && progress < getEndProgress();
    }
}
