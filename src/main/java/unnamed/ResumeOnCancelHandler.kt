/*
 * Passes a child's cancellation error to the parent job, and passes that job to actionHandler when
 * invoked.
 */
package unnamed

class ResumeOnCancelHandler(
  private val actionHandler: ActionHandler
) : AbstractBase(), ErrorHandler {

  private fun parentJob() = job

  override fun handleError(e: Throwable): Boolean {
    return parentJob().onChildCancelled(e)
  }

  override fun invoke(e: Throwable?) {
    actionHandler.handle(parentJob())
  }
}
