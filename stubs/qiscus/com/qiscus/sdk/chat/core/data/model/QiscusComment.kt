// Stand-in for the Qiscus chat SDK's message model (not served). T() is the time as a Calendar (the minified name the
// app calls), getType() the kind of message, getExtraPayload() its extra payload (JSON) and isMyComment() whether the
// logged-in user sent it; the generate* builders make the user's outgoing messages.
package com.qiscus.sdk.chat.core.data.model

import com.qiscus.sdk.chat.core.QiscusCore
import java.util.Calendar
import java.util.Date
import java.util.UUID

class QiscusComment(
    val roomId: Long,
    var message: String,
    val rawType: String = "text",
    val payload: String? = null,
    var sender: String? = QiscusCore.account,
    var time: Date = Date(),
    val uniqueId: String = UUID.randomUUID().toString(),
) {
    fun T(): Calendar = Calendar.getInstance().apply { time = this@QiscusComment.time }
    fun getExtraPayload(): String = payload ?: "{}"
    fun isMyComment(): Boolean = sender != null && sender == QiscusCore.account

    /** The sender's display name. */
    val username: String get() = sender ?: ""

    /** The kind of message, from its raw type and, for attachments, the file's extension. */
    fun getType(): Type = when (rawType) {
        "location" -> Type.LOCATION
        "carousel", "card" -> Type.CAROUSEL
        "buttons" -> Type.BUTTONS
        "file_attachment" -> when (message.substringAfterLast('.').substringBefore(' ').lowercase()) {
            "jpg", "jpeg", "png", "gif", "webp" -> Type.IMAGE
            "mp4", "3gp", "mkv", "webm" -> Type.VIDEO
            else -> Type.FILE
        }
        else -> Type.TEXT
    }

    enum class Type { TEXT, CAROUSEL, BUTTONS, IMAGE, VIDEO, LOCATION, FILE }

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
