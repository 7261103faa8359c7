package unnamed

interface Property<V> : Readable<V>, PropertyDescriptor {
    val setter: Setter<V>

    /**
     * A setter is both called with a new value and a DeferredValue.
     */
    interface Setter<V> : DeferredValue<V>, (V) -> Unit
}
