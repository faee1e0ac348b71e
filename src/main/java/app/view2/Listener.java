/*
 * Declares an empty interface; implementing it adds no methods.
 */
package app.view2;

public interface Listener {
}
