package unnamed

/**
 * V is passed unchanged to CallableDescriptor and to the nested accessor interface.
 */
interface PropertyDescriptor<V> : CallableDescriptor<V> {

    val isConst: Boolean

    val isLateinit: Boolean

    interface PropertyDescriptorBase<V> : AccessorDescriptor<V>
}
