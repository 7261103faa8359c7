package unnamed

/**
 * A throwable that carries only a custom message.
 */
class ErrorMessageException(message: String) : Throwable(message)
