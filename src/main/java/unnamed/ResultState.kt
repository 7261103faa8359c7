/*
 * The result states a screen can be in: a success carrying type, value and input type, two failure
 * kinds with a message and optional code and data, and three states with no data.
 */
package unnamed

sealed class ResultState {
    data class Success(
        val type: String,
        val value: String,
        val inputType: String
    ) : ResultState()

    data class Failed(val message: String, val code: String?, val data: String?) : ResultState()
    data class ValidationOnFailed(val message: String, val code: String?, val data: String?) :
        ResultState()

    object Loading : ResultState()
    object Idle : ResultState()
    object Initial : ResultState()
}
