package unnamed

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * Cues the video if [play] is `false`, plays the video otherwise.
 */
fun YouTubePlayer.loadOrCueVideo(
    play: Boolean,
    videoId: String,
    startSeconds: Float
) {
    // Cueing loads the video at startSeconds without starting playback.
    if (play) {
        loadVideo(videoId, startSeconds)
    } else {
        cueVideo(videoId, startSeconds)
    }
}
