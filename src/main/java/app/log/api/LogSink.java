/*
 * Empty interface with no methods, used only as a type.
 */
package app.log.api;

public interface LogSink {
}
