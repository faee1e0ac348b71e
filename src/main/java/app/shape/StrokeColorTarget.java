/*
 * Declares a callback that receives a stroke colour as an int RGB value.
 */
package app.shape;

public interface StrokeColorTarget {
    void setStrokeColor(int rgb);

}
