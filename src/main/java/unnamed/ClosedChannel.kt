/*
 * Marks a channel as closed and keeps an optional cause. Fetch and result return the marker
 * itself, and both resume calls hand back the shared resume token.
 */
package unnamed

import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException

class ClosedChannel<E>(
    @JvmField public val cause: Throwable?
): ItemStore<E>, BaseAsyncTask() {

    override fun start() {}

    override fun completeResumeReceive(item: E) = Unit

    override fun fetch(): ClosedChannel<E> = this

    override fun getResult(): ClosedChannel<E> = this

    override fun onUpdate(other: ClosedChannel<*>) {
        // An update is not expected on a closed marker, so it fails at once when assertions are
        // on.
        if (DebugFlags.assertionsEnabled) throw AssertionError()
    }

    override fun buildJob(task: BaseJob.JobParams): Tag = ResumeToken.resumeToken

    override fun tryResumeSend(n: E, task: BaseJob.JobParams): Tag = ResumeToken.resumeToken

    /**
     * With no stored cause, each call builds a new ClosedSendChannelException; the receive variant
     * below works the same way.
     */
    fun getSendException(): Throwable = cause ?: ClosedSendChannelException("Channel was closed")

    fun getReceiveException(): Throwable = cause ?: ClosedReceiveChannelException("Channel was closed")

    override fun toString(): String = "Closed@${getIdentityHash()}[$cause]"
}
