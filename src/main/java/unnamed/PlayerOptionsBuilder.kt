package unnamed

/**
 * Builder for player options.
 */
interface PlayerOptionsBuilder {
    /**
     * Whether to set autoplay.
     */
    fun setAutoplay(autoplay: Boolean): PlayerOptionsBuilder

    /**
     * Whether to show player controls.
     */
    fun setControls(controls: Boolean): PlayerOptionsBuilder

    /**
     * Whether to enable or disable the fullscreen button.
     */
    fun setFullscreen(fullscreen: Boolean): PlayerOptionsBuilder

    /**
     * Mute video.
     */
    fun setMuted(mute: Boolean): PlayerOptionsBuilder

    /**
     * Whether to show related videos.
     */
    fun setRelatedVideos(relatedVideos: Boolean): PlayerOptionsBuilder

    /**
     * Loop videos.
     */
    fun setLoop(loop: Boolean): PlayerOptionsBuilder
}
