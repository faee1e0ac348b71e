/*
 * Abstract class declaring no members; subclasses inherit only Object behavior.
 */
package cache;

public abstract class CacheEvictorBase {
}
