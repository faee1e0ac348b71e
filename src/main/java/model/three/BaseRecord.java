/*
 * Abstract base class with no members of its own.
 */
package model.three;

public abstract class BaseRecord {
}
