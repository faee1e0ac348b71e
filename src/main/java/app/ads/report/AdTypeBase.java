/*
 * Declares an empty abstract base class with no fields or methods.
 */
package app.ads.report;

public abstract class AdTypeBase {

}
