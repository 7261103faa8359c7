/*
 * Passes a campaign to the controller of the SDK instance's cache handler.
 */
package unnamed

internal class PayloadSender {

    fun sendPayload(sdkInstance: SdkInstance, payload: InAppCampaign) {
        InAppCacheRegistry.handlerFor(sdkInstance)
            .getController()
            .process(payload)
    }
}
