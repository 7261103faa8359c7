/*
 * Records up to size thread context elements, each with a value, then hands every pair back to a
 * target context in reverse order of pushing.
 */
package unnamed

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

class ParamBuffer(
  val owner: CoroutineContext,
  size: Int,
) {
  val values: Array<Any?> = arrayOfNulls<Any>(size)
  val entries: Array<ThreadContextElement<*>?> = arrayOfNulls<ThreadContextElement<*>>(size)
  var count: Int = 0
  /**
   * After size pushes, the next array write throws ArrayIndexOutOfBoundsException.
   */
  fun push(entry: ThreadContextElement<*>, value: Any?) {
    values[count] = value
    entries[count++] = entry
  }
  // Applies the stored values in reverse order of insertion.
  fun invokeAll(target: CoroutineContext) {
    for (i in count - 1 downTo 0) {
      entries[i]!!.store(target, values[i])
    }
  }
}
