// Stand-in for the Qiscus chat SDK's real-time client (QiscusPusherApi; `d`, G(), o0/p0 are its minified names): it
// keeps which rooms the app listens to; messages reach the app through the history calls.
package com.qiscus.sdk.chat.core.data.remote

import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom

class d private constructor() {
    val rooms = HashSet<Long>()

    /** Listens to a room's events (subscribeChatRoom). */
    fun o0(room: QiscusChatRoom?) { room?.let { rooms.add(it.id) } }

    /** Stops listening (unsubscribeChatRoom). */
    fun p0(room: QiscusChatRoom?) { room?.let { rooms.remove(it.id) } }

    companion object {
        private val instance = d()
        @JvmStatic fun G(): d = instance
    }
}
