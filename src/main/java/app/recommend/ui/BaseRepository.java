/*
 * Abstract class declaring no fields or methods, usable only as a supertype.
 */
package app.recommend.ui;

public abstract class BaseRepository {
}
