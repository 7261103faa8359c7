/*
 * Lazy holding a value supplied up front, so isInitialized is always true.
 */
package unnamed

import java.io.Serializable

internal class InitializedLazy<T>(private val initialValue: T) : Lazy<T>, Serializable {
    override val value: T get() = initialValue
    override fun isInitialized(): Boolean = true
    override fun toString(): String = value.toString()
}
