/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.model.markers;

public abstract class MarkerBaseB {

}
