/*
 * Declares an empty abstract base class, usable only through subclasses.
 */
package app.layer;

public abstract class BaseLayer
{
}
