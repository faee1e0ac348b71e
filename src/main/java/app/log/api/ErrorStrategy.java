/*
 * Two choices for an error: discard it or recover from it.
 */
package app.log.api;

public enum ErrorStrategy {
    OnErrorDiscard,
    OnErrorRecover
}
