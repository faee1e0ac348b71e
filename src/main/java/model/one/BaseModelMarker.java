/*
 * Memberless abstract class; subclasses inherit only Object behavior.
 */
package model.one;

public abstract class BaseModelMarker {
}
