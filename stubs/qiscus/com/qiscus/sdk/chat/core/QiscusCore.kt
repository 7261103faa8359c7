// Stand-in for the Qiscus chat SDK's core (QiscusCore), which is not served: it keeps the app id it is set up with, the
// debug flag, the logged-in account and, in memory, the chat rooms and their messages (data store `getDataStore()`); it talks
// to no chat server.
package com.qiscus.sdk.chat.core

import android.app.Application
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import rx.Observable

object QiscusCore {
    var application: Application? = null
        private set
    private var appId: String? = null
    private val config = ChatConfig()

    /** Sets the SDK up for the app. */
    fun init(application: Application, appId: String) {
        this.application = application
        this.appId = appId
    }

    /** The logged-in user's id, set by [setUserWithIdentityToken]. */
    var account: String? = null
        private set
    private val store = DataStore()

    /** The app id. */
    fun getAppId(): String = appId ?: ""

    /** Logs in with an identity token; the token names the user. */
    fun setUserWithIdentityToken(identityToken: String): Observable<String> = Observable.fromCallable {
        require(identityToken.isNotEmpty()) { "empty identity token" }
        account = identityToken.substringBefore(':')
        account
    }

    /** Logs the user out. */
    fun clearUser() {
        account = null
    }

    /** The local message store. */
    fun getDataStore(): DataStore = store

    /** Messages per room, oldest first. */
    class DataStore {
        val rooms = HashMap<Long, MutableList<QiscusComment>>()

        @Synchronized fun comments(roomId: Long): MutableList<QiscusComment> = rooms.getOrPut(roomId) { ArrayList() }

        @Synchronized fun clear() = rooms.clear()
    }

    /** The chat configuration. */
    fun getChatConfig(): ChatConfig = config

    class ChatConfig {
        var debugMode = false
            private set

        /** Turns the SDK's debug logging on or off. */
        fun enableDebugMode(enabled: Boolean): ChatConfig {
            debugMode = enabled
            return this
        }
    }
}
