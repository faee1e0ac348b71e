/*
 * Abstract base with no members, used only as a supertype.
 */
package model.one;

public abstract class BaseModel {
}
