/*
 * Empty abstract class with no members, usable only as a supertype.
 */
package cache;

public abstract class CacheEntryBase {
}
