package unnamed

/**
 * Tells apart which source a token value belongs to.
 */
enum class TokenType {
    /** For FCM tokens */
    FCM,

    /** For OEM tokens */
    OEM_TOKEN
}
