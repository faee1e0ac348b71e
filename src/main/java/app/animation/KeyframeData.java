/*
 * Carries the inputs of one value computation: a start position, start and end values, a size and
 * a rotation. setValues overwrites every field at once and returns the same instance, so a single
 * object can be refilled and passed on each time.
 */
package app.animation;

public class KeyframeData {

    private float startX;
    private float startY;
    private Object value;
    private Object endValue;
    private float width;
    private float height;
    private float rotation;

    public float getStartY() {
        return startY;
    }

    public Object getEndValue() {
        return endValue;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public float getRotation() {
        return rotation;
    }

    public float getStartX() {
        return startX;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Each call replaces all seven fields, so nothing from an earlier call survives.
     */
    public KeyframeData setValues(float startX,
                                  float startY,
                                  Object value,
                                  Object endValue,
                                  float width,
                                  float height,
                                  float    rotation) {
        this.startX = startX;
        this.startY = startY;
        this.value = value;
        this.endValue = endValue;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        return this;
    }
}
