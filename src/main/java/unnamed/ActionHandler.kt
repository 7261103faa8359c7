/*
 * Contract for handlers that receive a cancellable job to process.
 */
package unnamed

interface ActionHandler : CancellableJob2 {
    fun handle(job: CancellableJob)
}
