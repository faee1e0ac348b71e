/*
 * Abstract class with no members, used only as a type.
 */
package app.log.base;

public abstract class LogBase {
}
