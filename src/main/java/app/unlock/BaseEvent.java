/*
 * Abstract class with no members, used only as a common supertype.
 */
package app.unlock;

public abstract class BaseEvent {
}
