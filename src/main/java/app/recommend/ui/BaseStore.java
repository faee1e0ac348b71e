/*
 * Empty abstract class; subclasses inherit nothing from it beyond Object.
 */
package app.recommend.ui;

public abstract class BaseStore {
}
