/*
 * Enumerates player states, from UNKNOWN and UNSTARTED through playback to VIDEO_CUED.
 */
package unnamed

enum class PlayerState{UNKNOWN,UNSTARTED,ENDED,PLAYING,PAUSED,BUFFERING,VIDEO_CUED}
