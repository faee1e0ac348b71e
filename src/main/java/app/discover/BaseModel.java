/*
 * Abstract class with no members; serves only as a shared supertype.
 */
package app.discover;

public abstract class BaseModel {
}
