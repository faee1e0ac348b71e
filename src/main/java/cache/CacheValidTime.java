/*
 * Immutable wrapper around one long with value-based equality, hashing and string form. Each
 * instance method delegates to a static helper that takes the raw long, so the same logic also
 * works on an unboxed value. equalsImpl is true only for another CacheValidTime holding the same
 * number, e.g. of(5) equals of(5) but not the Long 5.
 */
package cache;

public final class CacheValidTime {

    private final long value;

    private CacheValidTime(long value) {
        this.value = value;
    }

    public static final CacheValidTime of(long value) {
        return new CacheValidTime(value);
    }

    /**
     * Returns its argument unchanged.
     */
    public static long unwrap(long value) {
        return value;
    }

    public static boolean equalsImpl(long value, Object other) {
        if (!(other instanceof CacheValidTime)) {
            return false;
        }
        return value == ((CacheValidTime) other).getValue();
    }

    public static int hashCodeImpl(long value) {
        return Long.hashCode(value);
    }

    public static String toStringImpl(long value) {
        return "CacheValidTime(value=" + value + ")";
    }

    @Override
    public boolean equals(Object other) {
        return equalsImpl(this.value, other);
    }

    @Override
    public int hashCode() {
        return hashCodeImpl(this.value);
    }

    @Override
    public String toString() {
        return toStringImpl(this.value);
    }

    public final long getValue() {
        return value;
    }
}
