/*
 * Delivers each set value to observers at most once: setValue raises a pending flag, and the
 * wrapping observer passes a value on only if it atomically clears that flag.
 */
package unnamed

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleEventLiveData<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        // With several active observers, only the first to clear the flag gets the value.
        if (hasActiveObservers()) {
            Logger.e("Multiple observers registered but only one will be notified of changes.")
        }

        // Deliver a value only once after it was set
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        // The flag must be raised before super.setValue, because super dispatches to the wrapping
        // observers, which check it.
        pending.set(true)
        super.setValue(value)
    }

}
