/*
 * Immutable pair of an Object value and a String key; getValue and getPayload both return the same
 * value.
 */
package util.holder;

public final class ValueHolder {

    private final Object value;
    private final String key;

    public ValueHolder(Object value, String key) {
        this.value = value;
        this.key = key;
    }

    public final Object getValue() {
        return value;
    }

    public final Object getPayload() {
        return value;
    }

    public final String getKey() {
        return key;
    }
}
