/*
 * Copies a collection into an Object array (zza) or into a caller-supplied typed array (zzb),
 * following the Collection.toArray contract. Both methods size the result from collection.size but
 * trust the iterator. If the iterator yields more elements, the array grows; if it yields fewer,
 * the result is trimmed or null-terminated.
 */
package kotlin.jvm.internal

abstract class zzj_2 {
    companion object {
        private val zza = arrayOfNulls<Any>(0)

        @JvmStatic
        fun zza(collection: Collection<*>): Array<Any?> {
            val size = collection.size
            if (size == 0) return zza
            val iterator = collection.iterator()
            if (!iterator.hasNext()) return zza
            var result = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (index * 3 + 1) ushr 1
                    if (newSize <= index) {
                        if (index >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else {
                    // Fewer elements arrived than size promised, so the array is trimmed to the
                    // count actually copied.
                    if (!iterator.hasNext()) return result.copyOf(index)
                }
            }
        }

        @JvmStatic
        fun zzb(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
            val size = collection.size
            if (size == 0) {
                // For an empty collection, the supplied array is returned with its first slot set
                // to null.
                if (array.isNotEmpty()) {
                    array[0] = null
                }
                return array
            }

            val iterator = collection.iterator()
            if (!iterator.hasNext()) {
                if (array.isNotEmpty()) {
                    array[0] = null
                }
                return array
            }

            @Suppress("UNCHECKED_CAST")
            var destination: Array<Any?> =
                if (size <= array.size) array
                else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

            var index = 0

            while (true) {
                destination[index++] = iterator.next()
                if (index >= destination.size) {
                    if (!iterator.hasNext()) return destination
                    // grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (index * 3 + 1) ushr 1
                    if (newSize <= index) {
                        if (index >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    destination = destination.copyOf(newSize)
                } else {
                    if (!iterator.hasNext()) {
                        // A supplied array that had room gets a null just after the last element,
                        // while an allocated array is trimmed instead.
                        if (destination === array) {
                            array[index] = null // null-terminate
                            return array
                        } else {
                            return destination.copyOf(index)
                        }
                    }
                }
            }
        }
    }
}
