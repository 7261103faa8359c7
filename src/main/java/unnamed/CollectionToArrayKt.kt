package unnamed

/**
 * Shared zero-length result, returned for every empty collection so no new array is allocated each
 * time.
 */
private val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

/** Returns a new array containing the elements of [collection]. */
public fun toArray(collection: Collection<*>): Array<Any?> {
    // Shortcuts
    when (collection.size) {
        0 -> return EMPTY_ARRAY
    }
    // Let's check if we're lucky and the structure has not changed
    val it = collection.iterator()
    // size can report elements while the iterator has none if the collection changed between the
    // two calls.
    if (!it.hasNext()) return EMPTY_ARRAY

    // Let's make an array of the best guess size
    var intermediateResult = arrayOfNulls<Any?>(collection.size)
    var idx = 0
    while (true) {
        intermediateResult[idx++] = it.next()
        // this checks whether the intermediateResult is exhausted
        if (idx >= intermediateResult.size) {
            // it's finished, so either we're finished or the collection has changed
            return if (!it.hasNext()) {
                intermediateResult
            } else {
                // changed...
                // let's grow the array anyway and carry on
                var newSize = (idx * 3 + 1) ushr 1
                // When idx * 3 + 1 overflows, the new size can land at or below idx; cap it at
                // 2147483645, or fail if already there.
                if (newSize <= idx) {
                    if (idx >= 2147483645) throw OutOfMemoryError()
                    newSize = 2147483645
                }
                intermediateResult = intermediateResult.copyOf(newSize)
                continue
            }
        }
        // if the iterator is exhausted, there are fewer elements in the collection than expected
        if (!it.hasNext()) return intermediateResult.copyOf(idx)
    }
}

/**
 * Copies all elements of [collection] to the specified array and returns it.
 * @throws ArrayStoreException if the runtime type of the specified array is not
 * a supertype of the runtime type of every element in [collection].
 */
public fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    // Shortcuts
    if (collection.size == 0) {
        // An empty collection still nulls index 0, matching the element-after-last rule of
        // Collection.toArray(T[]).
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }

    // Let's make an array of the best guess size
    @Suppress("UNCHECKED_CAST")
    var intermediateResult = if (collection.size <= array.size) array
        else java.lang.reflect.Array.newInstance(array.javaClass.componentType, collection.size) as Array<Any?>
    // intermediateResult is the caller's array when big enough, else a new one of the same
    // component type, so stores still type-check.
    var idx = 0
    while (true) {
        intermediateResult[idx++] = it.next()
        // this checks whether the intermediateResult is exhausted
        if (idx >= intermediateResult.size) {
            // it's finished, so either we're finished or the collection has changed
            return if (!it.hasNext()) {
                intermediateResult
            } else {
                // changed...
                // let's grow the array anyway and carry on
                var newSize = (idx * 3 + 1) ushr 1
                if (newSize <= idx) {
                    if (idx >= 2147483645) throw OutOfMemoryError()
                    newSize = 2147483645
                }
                intermediateResult = intermediateResult.copyOf(newSize)
                continue
            }
        }
        // if the iterator is exhausted, there are fewer elements in the collection than expected
        if (!it.hasNext()) {
            // The caller's array keeps its length; only a newly allocated array is trimmed to idx.
            val result = if (intermediateResult === array) array else intermediateResult.copyOf(idx)
            // A null right after the last element marks the end when the array has room to spare.
            if (result.size > idx)
                result[idx] = null
            return result
        }
    }
}
