/*
 * Abstract supertype with no fields or methods of its own.
 */
package cache;

public abstract class CacheMetaBase {
}
