// Stand-in for kotlinx-coroutines-rx2's subscription channel (private in the served library) under the name
// LiveDataExtensions.kt gives it: an RxJava 2 observer whose items are read, in order, through the copies' channel
// interface CancellableIterable; cancelling disposes the subscription.
package unnamed

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel

class ObservableLiveData<T> : CancellableIterable<T>, Observer<T> {
    private val channel = Channel<T>(Channel.UNLIMITED)
    @Volatile private var subscription: Disposable? = null

    override fun iterator(): AsyncIterator<T> = object : AsyncIterator<T> {
        private val items = channel.iterator()
        override suspend fun hasNext(): Boolean = items.hasNext()
        override fun next(): T = items.next()
    }

    override fun cancel(cause: CancellationException?) {
        subscription?.dispose()
        channel.cancel(cause)
    }

    override fun onSubscribe(d: Disposable) { subscription = d }
    override fun onNext(t: T) { channel.trySend(t) }
    override fun onError(e: Throwable) { channel.close(e) }
    override fun onComplete() { channel.close() }
}
