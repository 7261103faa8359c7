// Stand-in for the Qiscus chat SDK's message model (not served). F() is the unique id, H() the text, N() whether the
// logged-in user sent it (the minified names the app calls); the generate* builders make the user's outgoing messages.
package com.qiscus.sdk.chat.core.data.model

import com.qiscus.sdk.chat.core.c
import java.util.Date
import java.util.UUID

class QiscusComment(
    val roomId: Long,
    var message: String,
    val type: String = "text",
    val payload: String? = null,
    var sender: String? = c.account,
    var time: Date = Date(),
    val uniqueId: String = UUID.randomUUID().toString(),
) {
    fun F(): String = uniqueId
    fun H(): String = message
    fun N(): Boolean = sender != null && sender == c.account

    companion object {
        @JvmStatic
        fun generateMessage(roomId: Long, text: String?) = QiscusComment(roomId, text ?: "")

        @JvmStatic
        fun generatePostBackMessage(roomId: Long, text: String?, payload: String?) =
            QiscusComment(roomId, text ?: "", "button_postback_response", payload)

        @JvmStatic
        fun generateLocationMessage(roomId: Long, location: QiscusLocation?) = QiscusComment(
            roomId, "${location?.name} - ${location?.address}\n${location?.mapUrl}", "location"
        )

        @JvmStatic
        fun generateFileAttachmentMessage(roomId: Long, url: String, caption: String, fileName: String) =
            QiscusComment(roomId, "[file] $url [/file]", "file_attachment", "{\"url\":\"$url\",\"caption\":\"$caption\",\"file_name\":\"$fileName\"}")
    }
}
