package unnamed

/**
 * Groups a numeric code, a message and a success flag in one immutable object.
 */
class StatusResult(
    val code: Int,
    val message: String,
    val isSuccess: Boolean
)
