/*
 * Computes a value lazily without a lock. Racing threads may each run the initializer, but a
 * compare-and-set on the field o lets only the first result be stored, and every caller returns
 * that value. Serialization writes an InitializedLazy holding the value instead.
 */
package unnamed

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class SynchronizedLazy<out T>(initializer: Function0<T>) : Lazy<T>,
    Serializable {

    companion object {
        // The field name "o" must match the backing field below.
        private val UPDATER: AtomicReferenceFieldUpdater<SynchronizedLazy<*>, Any?> =
                AtomicReferenceFieldUpdater.newUpdater(SynchronizedLazy::class.java, Any::class.java, "o")
    }

    @Volatile
    private var initializer: Function0<T>? = initializer
    @Volatile
    private var o: Any? = Uninitialized

    private fun writeReplace(): Any {
        return InitializedLazy(value)
    }

    override fun isInitialized(): Boolean {
        return o !== Uninitialized
    }

    override val value: T
        get() {
            val curr = o
            if (curr !== Uninitialized) {
                return curr as T
            }

            val init = initializer
            if (init != null) {
                val newValue = init()
                // A losing thread drops its own result and reads the winner's value from o.
                if (UPDATER.compareAndSet(this, Uninitialized, newValue)) {
                    // Cleared after a successful store so the initializer can be collected.
                    initializer = null
                    return newValue
                }
            }

            return o as T
        }

    override fun toString(): String {
        return if (isInitialized()) value.toString() else "Lazy value not initialized yet."
    }
}
