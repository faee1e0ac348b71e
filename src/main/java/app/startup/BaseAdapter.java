/*
 * Abstract class with no members, acting only as a common parent type.
 */
package app.startup;

public abstract class BaseAdapter {
}
