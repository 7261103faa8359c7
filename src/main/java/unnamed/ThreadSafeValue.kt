package unnamed

import androidx.annotation.WorkerThread

/**
 * A value holder whose writes are synchronized.
 * Updates can also be posted from any thread; they are applied on [ThreadProvider]'s executor.
 */
class ThreadSafeValue<T>(@Volatile var value: T) {

    /**
     * Posts an update to [ThreadProvider]'s executor.
     */
    fun postValue(value: T) {
        // Returns at once; the write happens later, so a read right after may still see the old
        // value.
        ThreadProvider.executor.execute { setValueOnWorker(value) }
    }

    /**
     * Sets the value on the worker thread. The value is guaranteed to be updated before the method returns.
     */
    @WorkerThread
    fun setValueOnWorker(value: T) {
        synchronized(this) { this.value = value }
    }
}
