/*
 * Memberless abstract class that can only be extended, never instantiated directly.
 */
package app.startup;

public abstract class BaseConfig {
}
