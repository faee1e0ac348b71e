/*
 * Abstract supertype adding nothing beyond Object's members.
 */
package model.one;

public abstract class BaseModelSupport {
}
