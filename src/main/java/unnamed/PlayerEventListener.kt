/*
 * Declares the events an implementer receives from a YouTube player, from playback start and end
 * to errors and changes in buffering, title, quality, volume, resolution and position.
 */
package unnamed

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * Every callback takes the YouTubePlayer first, so one listener can serve several players and tell
 * their events apart.
 */
public interface PlayerEventListener {
    public fun onPlaybackStarted(playerId: YouTubePlayer);
    public fun onPlaybackEnded(playerId: YouTubePlayer);
    public fun onBufferProgress(playerId: YouTubePlayer, progress: Float);
    public fun onStateChanged(playerId: YouTubePlayer, state: PlayerState);
    public fun onErrorReceived(playerId: YouTubePlayer, error: PlayerConstants.PlayerError);
    public fun onTitleChanged(playerId: YouTubePlayer, title: String);
    public fun onVideoQualityChanged(playerId: YouTubePlayer, videoQuality: PlayerConstants.PlaybackQuality);
    public fun onVolumeChanged(playerId: YouTubePlayer, volume: Float);
    /**
     * Resolution uses this program's VideoResolution enum, while quality and errors use the
     * library's PlayerConstants types.
     */
    public fun onResolutionChanged(playerId: YouTubePlayer, resolution: VideoResolution);
    public fun onPositionChanged(playerId: YouTubePlayer, position: Float);
}
