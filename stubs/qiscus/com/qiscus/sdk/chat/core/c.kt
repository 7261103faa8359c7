// Stand-in for the Qiscus chat SDK's core (QiscusCore; `c` and its members are the minified names the app calls), which
// is not served: it keeps the app id it is set up with, the debug flag, the logged-in account and, in memory, the chat
// rooms and their messages (data store `C()`); it talks to no chat server.
package com.qiscus.sdk.chat.core

import android.app.Application
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import rx.Observable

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

    /** The logged-in user's id, set by [p0]. */
    var account: String? = null
        private set
    private val store = DataStore()

    /** The app id (QiscusCore.getAppId). */
    fun t(): String = appId ?: ""

    /** Logs in with an identity token (QiscusCore.setUserWithIdentityToken); the token names the user. */
    fun p0(identityToken: String): Observable<String> = Observable.fromCallable {
        require(identityToken.isNotEmpty()) { "empty identity token" }
        account = identityToken.substringBefore(':')
        account
    }

    /** Logs the user out (QiscusCore.clearUser). */
    fun q() {
        account = null
    }

    /** The local message store (QiscusCore.getDataStore). */
    fun C(): DataStore = store

    /** Messages per room, oldest first. */
    class DataStore {
        val rooms = HashMap<Long, MutableList<QiscusComment>>()

        @Synchronized fun comments(roomId: Long): MutableList<QiscusComment> = rooms.getOrPut(roomId) { ArrayList() }

        @Synchronized fun clear() = rooms.clear()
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
