/*
 * Extends Kotlin's KProperty, imported as Readable, with a Setter that is also a (V) -> Unit
 * function.
 */
package unnamed

import kotlin.reflect.KProperty as Readable

interface Property<V> : Readable<V>, PropertyDescriptor<V> {
    val setter: Setter<V>

    interface Setter<V> : DeferredValue<V>, (V) -> Unit
}
