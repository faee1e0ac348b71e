/*
 * Declares a callback that receives a view and its new checked state.
 */
package app.shape;

public interface Stylable {
    void onCheckedChanged(android.view.View view, boolean isChecked);
}
