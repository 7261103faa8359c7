package unnamed

import androidx.annotation.MainThread

/**
 * Listener whose callback runs on the main thread.
 */
interface MainThreadListener {
    /**
     * Lint flags calls made off the main thread. The annotation does not switch threads.
     */
    @MainThread
    fun onEventReceived(userInformation: UserInformation)
}
