/*
 * Produces a value for an animation frame: computeValue packs the frame's position, values, size
 * and rotation into a KeyframeData and passes it to getValue, which subclasses can override.
 */
package app.animation;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public class ValueCallback
{

    /**
     * The same instance is refilled on every computeValue call, so its contents change on the next
     * call.
     */
    private final KeyframeData keyframeData = new KeyframeData();

    private BaseKeyframeAnimation callback;

    protected Object value = null;

    public ValueCallback()
    {
    }

    public ValueCallback(Object value)
    {
        this.value = value;
    }

    /**
     * The base version ignores the frame data and returns the value given to the constructor, or
     * null.
     */
    public Object getValue(KeyframeData frameData)
    {
        return value;
    }

    public final Object computeValue(float startX,
                                     float startY,
                                     Object value,
                                     Object endValue,
                                     float width,
                                     float height,
                                     float rotation) {
        return getValue(keyframeData.setValues(startX, startY, value, endValue, width, height, rotation));
    }

    public final void setCallback(BaseKeyframeAnimation callback) {
        this.callback = callback;
    }
}
