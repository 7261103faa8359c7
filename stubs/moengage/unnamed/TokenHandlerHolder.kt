// Stand-in for MoEngage's push-token handler: keeps the last token handed to it in memory and logs it; sends nothing.
package unnamed

import android.content.Context

class TokenHandlerHolder {
    var token: String? = null
        private set

    fun handleToken(context: Context, token: String) {
        this.token = token
        Logger.info("push token handed to MoEngage: $token")
    }

    companion object {
        val instance = TokenHandlerHolder()
    }
}
