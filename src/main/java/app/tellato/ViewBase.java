/*
 * Abstract class without fields or methods, existing only to be extended.
 */
package app.tellato;

public abstract class ViewBase {
}
