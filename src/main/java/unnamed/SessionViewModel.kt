/*
 * Runs a suspend call with networkCallExecutor as its token, skipping the call entirely when that
 * value is null.
 */
package unnamed

abstract class SessionViewModel constructor(
    val networkCallExecutor: String?,
    private val storage: SessionStorage,
) : BaseViewModel() {

    suspend fun runWithToken(
        call: suspend (String) -> Unit
    ) {
        networkCallExecutor?.let { token ->
            call(token)
        }
    }
}
