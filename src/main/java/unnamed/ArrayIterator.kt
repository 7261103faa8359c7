/*
 * Iterates an array by index; reading past the end undoes the increment and throws
 * NoSuchElementException.
 */
package unnamed

import java.util.NoSuchElementException

class ArrayIterator<out T>(val array: Array<out T>) : kotlin.collections.Iterator<T> {
    var index = 0
    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e : ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
