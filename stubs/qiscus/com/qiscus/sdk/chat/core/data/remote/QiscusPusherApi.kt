// Stand-in for the Qiscus chat SDK's real-time client (QiscusPusherApi): it keeps which rooms the app listens to; messages
// reach the app through the history calls.
package com.qiscus.sdk.chat.core.data.remote

import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom

class QiscusPusherApi private constructor() {
    val rooms = HashSet<Long>()

    /** Listens to a room's events. */
    fun subscribeChatRoom(room: QiscusChatRoom?) { room?.let { rooms.add(it.id) } }

    /** Stops listening. */
    fun unsubscribeChatRoom(room: QiscusChatRoom?) { room?.let { rooms.remove(it.id) } }

    companion object {
        private val instance = QiscusPusherApi()
        @JvmStatic fun getInstance(): QiscusPusherApi = instance
    }
}
