package unnamed

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

// The served YouTube player's types under the names its listener copy (PlayerEventListener) gives them.
typealias VideoPlayer = YouTubePlayer
typealias PlaybackError = PlayerConstants.PlayerError
typealias VideoQuality = PlayerConstants.PlaybackQuality
