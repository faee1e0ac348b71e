/*
 * Declares an empty abstract base class, usable only through subclasses.
 */
package app.model2;

public abstract class BaseModel {
}
