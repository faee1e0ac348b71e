/*
 * Empty abstract class, usable only as a shared supertype.
 */
package model.three;

public abstract class BaseRecordSupport {
}
