/*
 * Declares an empty abstract type that cannot be instantiated on its own.
 */
package app.base;

public abstract class AbstractBase {

}
