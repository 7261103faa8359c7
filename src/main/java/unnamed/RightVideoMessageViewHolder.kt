/*
 * Binds a chat comment that carries a video into a list row. The VideoView loads the path taken
 * from the message text once its file tags are stripped. The play control and thumbnail layers
 * start out visible on each bind. A throttled click then toggles between playing and paused, and
 * the play control is shown only while paused. Once the player is prepared, it loops and the
 * thumbnail layer is shown.
 */
package unnamed

import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.recyclerview.widget.RecyclerView

import com.qiscus.sdk.chat.core.data.model.QiscusComment

import id.co.sellara.mitsubishimotors.base.view.CircleImageView

class RightVideoMessageViewHolder(
    itemView: View
): RecyclerView.ViewHolder(itemView) {
    val timeText: TextView = itemView.findViewById(R.id.videoDate)
    val avatarView: CircleImageView = itemView.findViewById(R.id.avatarView)
    val nameText: TextView = itemView.findViewById(R.id.nameText)
    val videoView: VideoView = itemView.findViewById(R.id.video)
    val dateText: TextView = itemView.findViewById(R.id.dateTime)
    val thumbnailLayout: FrameLayout = itemView.findViewById(R.id.thumbnailContainer)
    val playControlLayout: FrameLayout = itemView.findViewById(R.id.playControlContainer)
    val context = itemView.context

    init {
        context.getScreenWidth()
    }

    /**
     * Called from the prepared listener set in bind, so it runs only after the video source is
     * ready.
     */
    private fun onVideoPrepared(player: MediaPlayer) {
        player.isLooping = true
        thumbnailLayout.show()
    }

    fun bind(dataMessage: QiscusComment, showDate: Boolean) {
        timeText.text = dataMessage.time.formatDay()

        if (showDate) timeText.show() else timeText.hide()

        avatarView.hide()

        nameText.text = dataMessage.username

        videoView.setVideoPath(dataMessage.message.stripFileTags())
        videoView.requestFocus()
        // Moves playback to the 1 ms position before any start.
        videoView.seekTo(1)
        videoView.isClickable = true
        playControlLayout.show()
        thumbnailLayout.show()
        // Clicks go through ClickThrottleListener and reach this toggle only via onThrottledClick,
        // and the current isPlaying state picks the branch.
        videoView.setOnClickListener(object: ClickThrottleListener() {
            override fun onThrottledClick(view: View?) {
                if (videoView.isPlaying) {
                    videoView.pause()
                    playControlLayout.show()
                } else {
                    videoView.start()
                    playControlLayout.hide()
                }
            }
        })
        // Each bind replaces the previous prepared listener, so only the most recent video path
        // triggers onVideoPrepared.
        videoView.setOnPreparedListener { player ->
            onVideoPrepared(player)
        }
        dateText.text = dataMessage.time.formatTime()
    }
}
