/*
 * Looks up Throwable.addSuppressed by reflection once, in the nested object's initializer.
 * addSuppressedException invokes it and does nothing when no such method was found. createStrategy
 * supplies a ThreadLocalRandomSource; both methods are open for subclasses to replace.
 */
package unnamed

import java.lang.reflect.Method

open class ThrowableSuppressor {

    open fun addSuppressedException(cause: Throwable, exception: Throwable) {
        ReflectedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): kotlin.random.Random = ThreadLocalRandomSource()

    object ReflectedMethods {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // Requires exactly one Throwable parameter, so an overload with another signature
            // can't be picked.
            addSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
            // getSuppressed is looked up too, but the result is not kept
            throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
