/*
 * Sends a device-category attribute to tracking only when its stringified value differs from the
 * copy stored locally, then stores the new value so the same value is not sent twice.
 * trackDeviceAttribute runs its gates in order, reads the stored attribute through the data
 * manager, asks TrackingEventValidator whether it changed, emits the event and finally persists
 * it.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

internal class DeviceAttributeHandler(private val sdkInstance: SdkInstance) {
    private val tag = "Core_DeviceAttributeHandler"

    /**
     * This API is responsible for tracking device attributes
     */
    fun trackDeviceAttribute(context: Context, attribute: Attribute) {
        try {
            sdkInstance.logger.print {
                "$tag trackDeviceAttribute() : Attribute: $attribute"
            }
            if (!SdkUtils.isTrackingEnabled(
                    context,
                    sdkInstance
                )
            ) return
            if (attribute.attributeType != PayloadCategory.DEVICE) return
            // Only strings and primitive scalars pass; null, collections and JSON objects are
            // dropped silently.
            if (!isSupportedValue(attribute.value)) return

            // The value is kept in its toString form, so Int 5 becomes "5", and that string is
            // what the validator compares and what gets stored.
            val deviceAttribute = DeviceAttribute(attribute.name, attribute.value.toString())
            val dataAccessor = DataManagerProvider.getDataManager(
                context,
                sdkInstance
            )
            val deviceAttributeFromDb: DeviceAttribute? =
                dataAccessor.getDeviceAttribute(deviceAttribute.name)
            val trackEvent: Boolean = TrackingEventValidator().isAttributeChanged(
                deviceAttribute,
                deviceAttributeFromDb
            )
            if (!trackEvent) {
                sdkInstance.logger.print { "$tag trackDeviceAttribute() : Device attribute already sent once will not be sent again." }
                return
            }

            sdkInstance.logger.print { "$tag trackDeviceAttribute() : Device attribute will be sent to server" }
            val attributeJson = JSONObject()
            attributeJson.put(attribute.name, attribute.value)
            SdkUtils.track(
                context,
                Event(
                    "EVENT_ACTION_DEVICE_ATTRIBUTE",
                    attributeJson
                ),
                sdkInstance
            )
            // Persisted only after track returns; if track throws, nothing is stored and the next
            // call tries again.
            dataAccessor.storeDeviceAttribute(deviceAttribute)

        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "$tag trackDeviceAttribute() : "
            }
        }
    }

    private fun isSupportedValue(value: Any?): Boolean {
        return (value is String || value is Int || value is Long || value is Double
                || value is Float || value is Boolean)

    }
}
