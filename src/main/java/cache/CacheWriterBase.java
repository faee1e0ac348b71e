/*
 * Abstract class with no members, serving only as a supertype.
 */
package cache;

public abstract class CacheWriterBase {
}
