package unnamed

/**
 * Subscribes a new [ObservableLiveData] to this [Observable] and returns it.
 *
 * @param T The type of items emitted by the observable source.
 * @return The subscribed [ObservableLiveData] as a [CancellableIterable].
 */
internal fun <T> Observable<T>.toLiveData(): CancellableIterable<T> {
    val output = ObservableLiveData<T>()
    // Subscribes before returning, so each call creates a separate subscription.
    subscribe(output)

    return output
}
