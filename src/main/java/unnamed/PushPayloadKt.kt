package unnamed

import android.os.Bundle

/**
 * A payload without an app ID is ignored.
 */
fun handlePushPayload(pushPayload: Bundle) {
    // Get the app ID from the payload.
    val appId = PushPayloadParser.getAppId(pushPayload) ?: return
    // Handle the app ID.
    handleAppId(appId)
}

/**
 * The handler runs only when isValidAppId returns false. If no handler is registered, nothing
 * happens.
 */
fun handleAppId(appId: String) {
    // Nothing to do when the check on the app ID returns true.
    if (AppIdValidator.isValidAppId(appId)) return
    // Get the handler associated with the appId.
    val handler = PushHandlerRegistry.getHandler(appId)
    // Run the handler if it is not null.
    handler?.run()
}
