package unnamed

/**
 * Extends Keyed with getType, which may return any class.
 */
interface TypeProvider : Keyed {
    fun getType(): Class<*>
}
