/*
 * Models a validation state: loading, success, or failure with a message and an optional code and
 * data.
 */
package unnamed

sealed class ValidationResult {
    object ValidateLoading : ValidationResult()
    object ValidateSuccess : ValidationResult()
    data class ValidateOnFailed(
        val message: String,
        val code: String?,
        val data: String?
    ) : ValidationResult()
}
