/*
 * Keeps a mutable pair of horizontal and vertical scale factors, 1 on both axes by default, with
 * exact comparison and text output such as 1.0x2.0.
 */
package app.animation;

public class ScaleXY
{
    private float x;
    private float y;

    public ScaleXY()
    {
        this(1f, 1f);
    }

    public ScaleXY(float scaleX, float scaleY)
    {
        x = scaleX;
        y = scaleY;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public void set(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Exact float equality, so 1.0 and 0.99999 count as different.
     */
    public boolean isEqualTo(float sx, float sy)
    {
        return x == sx && y == sy;
    }

    @Override
    public String toString()
    {
        return getX() + "x" + getY();
    }
}
