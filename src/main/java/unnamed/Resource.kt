package unnamed

/**
 * The state of data a screen shows (loading, loaded, empty, failed), as view models publish it in LiveData. The
 * screens name the states in several ways; each name is one state here.
 */
sealed class Resource<out T>(val data: T? = null, val message: String? = null) {

    class ResourceSuccess<out T>(data: T, message: String? = null) : Resource<T>(data, message)
    class Success<out T>(data: T) : Resource<T>(data)
    class SuccessState<out T>(data: T) : Resource<T>(data)

    object ResourceLoading : Resource<Nothing>()
    object Loading : Resource<Nothing>()
    class LoadingState<out T> : Resource<T>()

    class EmptyState<out T> : Resource<T>()

    /** A failure with its message or the data the server sent with it; ResourceFailure(error) makes the same. */
    class Failure(val error: Any?) : Resource<Nothing>(message = error?.toString()), ResourceFailure
    sealed interface ResourceFailure { companion object { operator fun invoke(error: Any?) = Failure(error) } }
    class ResourceOtherError(val error: Any?) : Resource<Nothing>(message = error?.toString())
    class ErrorState<out T>(message: String?) : Resource<T>(message = message)
}
