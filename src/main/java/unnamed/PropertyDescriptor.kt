package unnamed

import kotlin.reflect.KCallable
import kotlin.reflect.KProperty

/**
 * V is passed unchanged to KCallable and to the nested accessor interface.
 */
interface PropertyDescriptor<out V> : KCallable<V> {

    val isConst: Boolean

    val isLateinit: Boolean

    interface PropertyDescriptorBase<out V> : KProperty.Accessor<V>
}
