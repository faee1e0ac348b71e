/*
 * Empty abstract class declaring no fields or methods.
 */
package model.one;

public abstract class BaseModelRoot {
}
