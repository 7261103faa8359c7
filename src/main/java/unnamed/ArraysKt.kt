/*
 * Array helpers that forward to java.util.Arrays, System.arraycopy and ArraysUtil, marked low
 * priority so that another overload with the same signature wins resolution.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.Arrays
import java.util.Comparator

@kotlin.internal.LowPriorityInOverloadResolution
fun <T> Array<out T>.asList(): List<T> {
    val asList: List<T> = ArraysUtil.asList(this)
    return asList
}

@kotlin.internal.LowPriorityInOverloadResolution
fun <T> Array<T>.copyInto(
    destination: Array<T>,
    destinationOffset: Int = 0,
    startIndex: Int = 0,
    endIndex: Int = size
): Array<T> {
    // Copies endIndex minus startIndex elements. With the defaults, a 5-element source fills
    // destination slots 0 to 4, and the destination is returned.
    System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

@kotlin.internal.LowPriorityInOverloadResolution
fun IntArray.fill(element: Int, fromIndex: Int = 0, toIndex: Int = size) {
    Arrays.fill(this, fromIndex, toIndex, element)
}

@kotlin.internal.LowPriorityInOverloadResolution
fun <T> Array<T>.fill(element: T, fromIndex: Int = 0, toIndex: Int = size) {
    Arrays.fill(this, fromIndex, toIndex, element)
}

@kotlin.internal.LowPriorityInOverloadResolution
fun <T> Array<out T>.sortWith(comparator: Comparator<in T>) {
    // Arrays of zero or one element are already ordered, so the sort call is skipped.
    if (size > 1) {
        Arrays.sort(this, comparator)
    }
}
