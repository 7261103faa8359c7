package unnamed

/*
 * Stand-in for the job whose list the kotlinx.coroutines job-tree copies of package unnamed walk: the library's
 * JobSupport, which the copies name LinkedListNode (LinkedListHead.kt) and Job (JobNode.kt) and of which the app has
 * no copy (the served 1.7.3 one takes only its own nodes and child handles). Only what those copies call: removing a
 * node from the job's list (JobNode.dispose) and a child's report of its cancellation (ResumeOnCancelHandler); as a
 * parent it is a CancellableJob (ActionHandler.handle).
 */
internal abstract class LinkedListNode : CancellableJob {
    abstract fun removeNode(node: JobNode)
    abstract fun onChildCancelled(cause: Throwable): Boolean
}
