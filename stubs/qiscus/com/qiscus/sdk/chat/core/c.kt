// Stand-in for the Qiscus chat SDK's core (QiscusCore; `c` and its members are the minified names the app calls), which
// is not served: it keeps the app id it is set up with and the debug flag, and talks to no chat server.
package com.qiscus.sdk.chat.core

import android.app.Application

object c {
    var application: Application? = null
        private set
    var appId: String? = null
        private set
    private val config = ChatConfig()

    /** Sets the SDK up for the app (QiscusCore.init). */
    fun q0(application: Application, appId: String) {
        this.application = application
        this.appId = appId
    }

    /** The chat configuration (QiscusCore.getChatConfig). */
    fun A(): ChatConfig = config

    class ChatConfig {
        var debugMode = false
            private set

        /** Turns the SDK's debug logging on or off (enableDebugMode). */
        fun b(enabled: Boolean): ChatConfig {
            debugMode = enabled
            return this
        }
    }
}
