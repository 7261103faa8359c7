/*
 * Binds one chat comment to a video message row, toggling avatar and time visibility and filling a
 * fixed sender label and avatar drawable. The message text, after stripFileTags, becomes the video
 * path. A throttled tap on the video toggles play and pause, and the control overlay shows only
 * while paused. Once prepared, the player loops.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import id.co.sellara.mitsubishimotors.base.view.CircleImageView

class VideoMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val timeText = itemView.findViewById<TextView>(R.id.time)
    private val avatar = itemView.findViewById<CircleImageView>(R.id.avatar)
    private val senderName = itemView.findViewById<TextView>(R.id.sender)
    private val videoView = itemView.findViewById<VideoView>(R.id.videoView)
    private val dateText = itemView.findViewById<TextView>(R.id.date)
    private val thumbnailLayout = itemView.findViewById<FrameLayout>(R.id.thumbnailLayout)
    private val controlLayout = itemView.findViewById<FrameLayout>(R.id.controlLayout)

    private val context = itemView.context

    init {
        getScreenWidth(context)
    }

    fun bindMessage(dataMessage: QiscusComment, showDate: Boolean, hideAvatar: Boolean) {
        // hideAvatar uses makeInvisible rather than hide, unlike the time text below.
        if (hideAvatar) {
            avatar.makeInvisible()
        } else {
            avatar.show()
        }

        timeText.apply {
            text = dataMessage.time.formatDay
            if (showDate) show() else hide()
        }

        avatar.loadCircleImageWithDefaults(R.drawable.ic_bot_avatar)
        senderName.text = "Mira"

        videoView.apply {
            setVideoPath(dataMessage.message.stripFileTags())
            requestFocus()
            seekTo(1)
            isClickable = true

            controlLayout.show()
            thumbnailLayout.show()

            setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    // isPlaying is read at tap time. A tap during playback pauses and brings the
                    // controls back, and a tap while paused starts playback and hides them.
                    if (isPlaying) {
                        pause()
                        controlLayout.show()
                    } else {
                        start()
                        controlLayout.hide()
                    }
                }
            })

            // Because playback loops, it never ends on its own, so the controls stay hidden until
            // the next tap.
            setOnPreparedListener { mp ->
                mp.isLooping = true
                thumbnailLayout.show()
            }
        }

        dateText.text = dataMessage.time.formatTime
    }
}
