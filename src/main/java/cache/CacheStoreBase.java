/*
 * Abstract base declaring nothing; subclasses get only Object's methods.
 */
package cache;

public abstract class CacheStoreBase {
}
