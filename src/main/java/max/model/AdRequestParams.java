/*
 * Abstract class with no members, used only as a type.
 */
package max.model;

public abstract class AdRequestParams {
}
