/*
 * Empty abstract class, meaningful only as a common supertype.
 */
package cache;

public abstract class CacheReaderBase {
}
