/*
 * Records a tracked event. It first checks that the SDK and its storage and network use are
 * enabled, then filters the event by a blacklist and, when data tracking is on, by a whitelist. An
 * accepted event is stored, handed to the interceptor and may trigger a flush. A flush happens
 * when the event name is in the configured flush list, or when the in-memory counter of stored
 * events reaches the remote batch count, which then resets the counter.
 */
package unnamed

import android.content.Context

class CoreEventHandler(
    private val sdkInstance: SdkInstance
) {
    private val tag = "Core_EventHandler"

    /**
     * Counts events stored since the last batch-count flush; a flush caused by the flush-event
     * list does not reset it.
     */
    private var eventCounter = 0

    fun trackEvent(context: Context, event: Event) {
        try {
            sdkInstance.logger.log { "$tag trackEvent() : $event" }

            if (!isSdkEnabled(context, sdkInstance) ||
                !CoreInternalHelper.isStorageAndAPICallEnabled(context, sdkInstance)
            ) {
                sdkInstance.logger.log { "$tag trackEvent() : Sdk disabled or Storage and Network calls are disabled" }
                return
            }

            val dataManager = DataManagerProvider.getRepository(context, sdkInstance)
            val remoteSettings = sdkInstance.remoteConfig

            if (isEventAllowed(
                    dataManager.getDataPolicy().dataTrackingEnabled,
                    remoteSettings.trackingConfig.whitelistedEvents,
                    remoteSettings.trackingConfig.blacklistedEvents,
                    event.name
                )
            ) {

                // save to database
                storeEvent(context, event)

                // increase event count for flush trigger
                eventCounter++

                // send for interceptor
                sendForInterceptor(context, event, sdkInstance)

                // flush check
                flushIfConfigured(context, event)

                sdkInstance.logger.log { "$tag trackEvent() : Cache counter $eventCounter" }

                // check for max batch count is reached or not
                if (eventCounter == remoteSettings.trackingConfig.eventBatchCount) {
                    sdkInstance.logger.log { "$tag trackEvent() : Batch count reached will flush events" }
                    FlushHelper.flush(context, sdkInstance)
                    eventCounter = 0
                }
            } else {
                sdkInstance.logger.log(3) { "$tag trackEvent() : Cannot track event ${event.name}" }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag trackEvent() : " }
        }
    }

    private fun flushIfConfigured(context: Context, event: Event) {
        if (sdkInstance.remoteConfig.trackingConfig.flushEvents.contains(event.name)) {
            FlushHelper.flush(context, sdkInstance)
        }
    }

    private fun storeEvent(context: Context, event: Event) {
        InAppManager.dispatchPushAction(context, event, sdkInstance)
        DataManagerProvider.getDataHandler(context, sdkInstance).insertEvent(event)
        WzFactoryHelper.storeEvent(context, sdkInstance, event)
    }

    fun isEventAllowed(
        gdprEnabled: Boolean,
        gdprWhitelistEvent: Set<String>,
        blackListEvents: Set<String>,
        eventName: String
    ): Boolean {
        // The blacklist is checked first, so a name in both sets is rejected; with tracking
        // disabled, any name that is not blacklisted passes.
        if (blackListEvents.contains(eventName)) return false
        return if (gdprEnabled) gdprWhitelistEvent.contains(eventName) else true
    }
}
