package unnamed

/**
 * Salt parameter names shared by requests; codeKey is the "code" field of a questionnaire scan.
 */
object SaltKeys {
    fun codeKey() = "code"
}
