/*
 * Memberless abstract base type; it adds nothing beyond Object.
 */
package cache;

public abstract class CacheKeyBase {
}
