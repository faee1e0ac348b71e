package app.result;

/**
 * The registry of activity results that a ResultRegistryOwner hands out; its callers use no member of it.
 */
public abstract class ResultRegistry {
}
