// Stand-in for the Qiscus chat SDK's REST client (not served). getInstance() gives the client; requestNonce() asks for a
// login nonce. Rooms and messages live in the SDK's in-memory data store (QiscusCore.getDataStore()): sending stores the user's message and the
// assistant's reply to it (announced on EventBus as a ChatEvent), which the history calls then return, oldest first.
package com.qiscus.sdk.chat.core.data.remote

import android.net.Uri
import com.qiscus.sdk.chat.core.QiscusCore
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import java.io.File
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import rx.Observable
import unnamed.ChatEvent

class QiscusApi private constructor() {

    class QiscusNonce(val nonce: String)

    /** A login nonce. */
    fun requestNonce(): Observable<QiscusNonce> = Observable.fromCallable { QiscusNonce(UUID.randomUUID().toString()) }

    fun getChatRoom(roomId: Long): Observable<QiscusChatRoom> = Observable.fromCallable {
        checkNotNull(QiscusCore.account) { "not logged in" }
        QiscusCore.getDataStore().comments(roomId)
        QiscusChatRoom(roomId)
    }

    fun sendMessage(comment: QiscusComment): Observable<QiscusComment> = Observable.fromCallable {
        val user = checkNotNull(QiscusCore.account) { "not logged in" }
        comment.sender = user
        val comments = QiscusCore.getDataStore().comments(comment.roomId)
        val reply = QiscusComment(comment.roomId, reply(comment), sender = BOT)
        synchronized(QiscusCore.getDataStore()) {
            comments.add(comment)
            comments.add(reply)
        }
        EventBus.getDefault().post(ChatEvent(reply))
        comment
    }

    /** The room's last [limit] messages, oldest first (the screen shows them bottom-up and watches the last one). */
    fun getPreviousMessagesById(roomId: Long, limit: Int): Observable<QiscusComment> = Observable.defer {
        val copy = synchronized(QiscusCore.getDataStore()) { QiscusCore.getDataStore().comments(roomId).takeLast(limit) }
        Observable.from(copy)
    }

    /** Reports progress and gives the file's uri. */
    fun upload(file: File, progress: (Long) -> Unit): Observable<Uri> = Observable.fromCallable {
        require(file.isFile) { "no such file: $file" }
        progress(100L)
        Uri.fromFile(file)
    }

    private fun reply(comment: QiscusComment): String = when (comment.rawType) {
        "location" -> "Lokasi diterima: " + comment.message.substringAfter("q=", "-")
        "file_attachment" -> "Berkas diterima."
        else -> if (comment.message.startsWith("/")) "Halo, ada yang bisa dibantu?" else "Anda menulis: ${comment.message}"
    }

    companion object {
        const val BOT = "bot"
        private val instance = QiscusApi()

        @JvmStatic fun getInstance(): QiscusApi = instance
    }
}
