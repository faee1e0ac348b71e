/*
 * Declares an empty abstract type that subclasses extend.
 */
package app.view;

public abstract class ViewBase {

}
