package unnamed

/**
 * Extends Keyed with the type, which may be any class.
 */
interface TypeProvider : Keyed {
    val type: Class<*>
}
