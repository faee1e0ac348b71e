/*
 * Contract for a type that exposes a ResultRegistry through one getter.
 */
package app.result;

public interface ResultRegistryOwner {

    ResultRegistry getActivityResultRegistry();
}
