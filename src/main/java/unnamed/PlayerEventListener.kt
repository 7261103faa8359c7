package unnamed

/**
 * Every callback takes the VideoPlayer first, so one listener can serve several players and tell
 * their events apart.
 */
public interface PlayerEventListener {
    public fun onPlaybackStarted(playerId: VideoPlayer);
    public fun onPlaybackEnded(playerId: VideoPlayer);
    public fun onBufferProgress(playerId: VideoPlayer, progress: Float);
    public fun onStateChanged(playerId: VideoPlayer, state: PlayerState);
    public fun onErrorReceived(playerId: VideoPlayer, error: PlaybackError);
    public fun onTitleChanged(playerId: VideoPlayer, title: String);
    public fun onVideoQualityChanged(playerId: VideoPlayer, videoQuality: VideoQuality);
    public fun onVolumeChanged(playerId: VideoPlayer, volume: Float);
    public fun onResolutionChanged(playerId: VideoPlayer, resolution: VideoResolution);
    public fun onPositionChanged(playerId: VideoPlayer, position: Float);
}
