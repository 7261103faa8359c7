/*
 * Groups separate boolean checks for push handling: the stored push state, whether a channel
 * resource id is set, the silent type, and non-blank title, body title and body message.
 */
package unnamed

import android.content.Context

class PushPayloadValidator {

    fun isEnabled(context: Context, sdkInstance: SdkInstance): Boolean {
        val pushState = PushStateProvider.getState(context, sdkInstance)
        return pushState.isEnabled
    }

    fun isChannelValid(config: PushConfig): Boolean {
        // A resource id of -1 is treated as having no channel.
        return config.notification.channel.resourceId != -1
    }

    fun isSilentNotification(payload: PushPayload): Boolean {
        return "gcm_silentNotification" == payload.type
    }

    fun hasRequiredFields(payload: PushPayload): Boolean {
        // All three must contain non-whitespace text; a whitespace-only value fails the check.
        return !payload.title.isBlank() &&
            !payload.body.title.isBlank() &&
            !payload.body.message.isBlank()
    }
}
