/*
 * Single-method predicate reporting whether a condition currently holds.
 */
package ui.condition;

public interface Condition {

    boolean isMet();
}
