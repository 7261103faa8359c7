package unnamed

/**
 * V is passed unchanged to CallableDescriptor and to the nested accessor interface.
 */
interface PropertyDescriptor<out V> : CallableDescriptor<V> {

    val isConst: Boolean

    val isLateinit: Boolean

    interface PropertyDescriptorBase<out V> : AccessorDescriptor<V>
}
