/*
 * Pairs a push token string with its PushProvider; toString prints both fields.
 */
package unnamed

class Token(val pushToken: String, val service: PushProvider) {
    override fun toString(): String {
        return "Token(pushToken='$pushToken', service=$service)"
    }
}
