package unnamed

class ParamBuffer(
  val owner: Context2,
  size: Int,
) {
  val values: Array<Any?> = arrayOfNulls<Any>(size)
  val entries: Array<ValueStore<*>?> = arrayOfNulls<ValueStore<*>>(size)
  var count: Int = 0
  /**
   * Each value shares its index with its entry. A push beyond size throws
   * ArrayIndexOutOfBoundsException.
   */
  fun push(entry: ValueStore<*>, value: Any?) {
    values[count] = value
    entries[count++] = entry
  }
  // Applies the stored values in reverse order of insertion.
  fun invokeAll(target: Context2) {
    for (i in count - 1 downTo 0) {
      entries[i]!!.store(target, values[i])
    }
  }
}
