/*
 * Holds two push tokens together: fcmToken and oemToken.
 */
package unnamed

class PushTokens(
    val fcmToken: String,
    val oemToken: String
)
