package unnamed

/** `ArrayUtils.toArrayList(a, b, ...)`: the items as a mutable list (e.g. the salt fields of a request). */
object ArrayUtils {
    fun <T> toArrayList(vararg items: T): ArrayList<T> = arrayListOf(*items)
}
