package unnamed

/**
 * The app's one-off UI events that view models publish through errorEvent (also called ErrorResult in the screens; that
 * name is taken in this package by the request result of the messaging library).
 */
sealed class ResultEvent(open val message: String?) {
    class Error(message: String?) : ResultEvent(message)
    class ErrorMessage(message: String?) : ResultEvent(message)
    class ErrorResource(message: String?) : ResultEvent(message)
    class ErrorException(message: String?) : ResultEvent(message)
    class ErrorGeneric(message: String?) : ResultEvent(message)
    class Message(message: String?) : ResultEvent(message)
    class Success(message: String?) : ResultEvent(message)
    class Failure(val extra: Any?) : ResultEvent(extra?.toString())
    class NavigationResource(message: String?, val action: String?) : ResultEvent(message)

    /** The session token was refused: the user must sign in again. */
    class Unauthorized(message: String?) : ResultEvent(message)
    class ErrorTokenExpired(message: String?) : ResultEvent(message)
    class SessionEnded(message: String?) : ResultEvent(message)
    class Logout(message: String?) : ResultEvent(message)

    /** True for the events that end the session and lead to sellara://login. */
    val isSessionEnd: Boolean
        get() = this is Unauthorized || this is ErrorTokenExpired || this is SessionEnded || this is Logout
}
