/*
 * Single-method mapping from a value of type V to a result of type O.
 */
package app.util.function;

public interface ValueMapper<V, O> {
    O apply(V value);
}
