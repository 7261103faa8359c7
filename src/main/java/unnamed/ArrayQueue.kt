/*
 * Keeps a FIFO queue in a circular array: addLast stores at tail, removeFirst takes and clears the
 * slot at head, and grow doubles the array once tail catches head, so head == tail only ever means
 * empty.
 */
package unnamed

internal class ArrayQueue<T> {
    private var elements: Array<Any?> = arrayOfNulls(16)
    private var head = 0
    private var tail = 0

    fun addLast(element: T) {
        elements[tail] = element
        // Masking wraps correctly only because the size stays a power of two: with 16 slots, tail
        // 15 becomes 0.
        tail = (tail + 1) and (elements.size - 1)
        if (tail == head) {
            grow()
        }
    }

    private fun grow() {
        val oldCapacity: Int = elements.size
        val newCapacity = oldCapacity shl 1
        val nullArray = arrayOfNulls<Any?>(newCapacity)

        (elements as Array<T>).copyInto(nullArray, 0, head, oldCapacity)
        (elements as Array<T>).copyInto(nullArray, oldCapacity - head, 0, head)
        elements = nullArray

        head = 0
        // tail equals the old capacity because the whole old ring was copied in order starting at
        // index 0.
        tail = oldCapacity
    }

    fun isEmpty() = head == tail

    fun removeFirst(): T? {
        if (head == tail) return null
        val result = elements[head]
        elements[head] = null
        val mask = elements.size - 1
        head = (head + 1) and mask
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
