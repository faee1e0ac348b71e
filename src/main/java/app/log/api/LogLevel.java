/*
 * Logging thresholds declared from LevelDebug up to LevelNone.
 */
package app.log.api;

public enum LogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
