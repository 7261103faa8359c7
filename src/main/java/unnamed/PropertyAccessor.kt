package unnamed

/**
 * A property that takes a receiver of type [T] and yields a value of type [V].
 */
interface PropertyAccessor<in T, out V> : PropertyDescriptor<V>, (T) -> V {
    /** The getter of this property. */
    val getter: Getter<T, V>

    /**
     * Returns the value of the property for the [instance] object.
     */
    operator fun get(instance: T): V

    /**
     * Getter of the property, invoked with the receiver object.
     */
    interface Getter<in T, out V> : PropertyDescriptor.PropertyDescriptorBase<V>, (T) -> V
}
