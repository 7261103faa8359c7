/*
 * Abstract node tied to a job, here a LinkedListNode. invoke2 forwards to invoke, and dispose
 * removes the node from that job, so job must be assigned before either runs.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle as Disposable
import unnamed.LinkedListNode as Job

internal abstract class JobNode : CancelHandler(), Disposable, ConnectivityStatus {
    lateinit var job: Job

    override fun invoke2(cause: Throwable?) = invoke(cause)

    override fun dispose() {
        job.removeNode(this)
    }
    override fun toString()=this.getSimpleClassName()+'@'+this.getIdentityHash()+"[job@"+job.getIdentityHash()+']'

    override val isConnected: Boolean
        get() = true

    override val networkInfo: ActiveNodeList?
        get() = null
}
