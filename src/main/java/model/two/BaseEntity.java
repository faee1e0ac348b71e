/*
 * Abstract class declaring nothing; it serves only as a supertype.
 */
package model.two;

public abstract class BaseEntity {
}
