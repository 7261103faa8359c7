// Stand-in for the Qiscus chat SDK's room model (not served): the room id and name.
package com.qiscus.sdk.chat.core.data.model

class QiscusChatRoom(val id: Long, val name: String = "")
