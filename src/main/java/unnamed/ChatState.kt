package unnamed

import com.qiscus.sdk.chat.core.data.model.QiscusComment

/** The chat row that stands for the conversation's current comment, if any; its row shows only the date. */
object ChatState {
    @Volatile
    var comment: QiscusComment? = null

    fun currentComment(): QiscusComment? = comment
}
