package unnamed

import java.util.Arrays

// Reuses the array only when it may be kept as is and is already a plain Object array
internal fun <T> Array<out T>.toObjectArray(possiblySpecialized: Boolean): Array<out Any?> =
    if (possiblySpecialized && this.javaClass == Array<Any?>::class.java)
        /**
         * The same array is returned here, so writes to the result also change the receiver.
         */
        this
    else
        Arrays.copyOf(this, this.size, Array<Any?>::class.java)

/**
 * Returns a List containing only the specified [element].
 */
public fun <T> singletonList2(element: T): List<T> = java.util.Collections.singletonList(element)
