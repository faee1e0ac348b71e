/*
 * Abstract class with no members, used only as a type.
 */
package app.log.core;

public abstract class LogCore {
}
