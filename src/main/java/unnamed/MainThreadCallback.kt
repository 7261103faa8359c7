package unnamed

import androidx.annotation.MainThread

/**
 * Implementations can update views in onResult without switching threads.
 */
interface MainThreadCallback {

    /**
     * Called on the main thread.
     */
    @MainThread
    fun onResult(campaignData: SelfHandledCampaignData?)
}
