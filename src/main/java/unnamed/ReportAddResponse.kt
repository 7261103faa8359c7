/*
 * Holds whether a report add request succeeded.
 */
package unnamed

data class ReportAddResponse(
    val isSuccess: Boolean
)
