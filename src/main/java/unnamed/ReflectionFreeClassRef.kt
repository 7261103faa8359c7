/*
 * Wraps a Java class for use where Kotlin reflection is not available. Equality and hash code
 * depend only on the wrapped class, and moduleName is not kept.
 */
package unnamed

class ReflectionFreeClassRef(private val jClass: Class<*>, moduleName: String) : TypeProvider {

    override val type: Class<*>
        get() = jClass

    override fun equals(other: Any?): Boolean {
        return other is ReflectionFreeClassRef && type == other.type
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    override fun toString(): String {
        return "$type (Kotlin reflection is not available)"
    }
}
