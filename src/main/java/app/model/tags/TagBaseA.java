/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.model.tags;

public abstract class TagBaseA {

}
