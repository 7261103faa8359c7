/*
 * Abstract job contract: subclasses prepare from a tag, expose a result, attach a channel and
 * complete, while the reset hook does nothing unless overridden.
 */
package unnamed

abstract class BaseAsyncTask : BaseJob() {
    abstract fun prepare(params: BaseJob.Tag): ResultToken

    abstract fun getResult(): Any?

    open fun onReset() {
        // No-op by default.
    }

    abstract fun attach(handler: AsyncChannel<*>?)
    abstract fun complete()


}
