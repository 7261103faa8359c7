package unnamed

import android.content.Context
import java.util.Date

/**
 * Calls return silently when no SDK instance is available for the current or given app id.
 */
object MoEAnalyticsHelper {

    /**
     * This method should be used to set the birth date of the user.
     *
     * @param context
     * @param birthDate
     */
    public fun setBirthDate(context: Context, birthDate: Date) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_BDAY", birthDate)
    }

    /**
     * This methods should be used to set the email ID of the user.
     *
     * @param context
     * @param value
     */
    public fun setEmail(context: Context, value: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_EMAIL", value)
    }

    /**
     * multi-instance supported version of
     * [MoEAnalyticsHelper.setEmail].
     *
     * @param context
     * @param value user's email id
     * @param appId app id of the instance
     */
    public fun setEmail(context: Context, value: String, appId: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_EMAIL", value, appId)
    }

    /**
     * This methods should be used to set the first name of the user.
     *
     * @param context
     * @param value
     */
    public fun setFirstName(context: Context, value: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_FIRST_NAME", value)
    }

    /**
     * multi-instance supported version of
     * [MoEAnalyticsHelper.setFirstName].
     *
     * @param context
     * @param value user's first name
     * @param appId app id of the instance
     */
    public fun setFirstName(context: Context, value: String, appId: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_FIRST_NAME", value, appId)
    }

    /**
     * This method should be used to update the gender of the user.
     *
     * @param context
     * @param gender  One of [Gender]
     */
    public fun setGender(context: Context, gender: Gender) {
        // Kotlin's lowercase() ignores the device locale, so the sent value is the same on every
        // device.
        val value = gender.toString().lowercase()
        setUserAttribute(context, "USER_ATTRIBUTE_USER_GENDER", value)
    }

    /**
     * multi-instance supported version of
     * [MoEAnalyticsHelper.setGender].
     *
     * @param context
     * @param gender one of [Gender]
     * @param appId app id of the instance
     */
    public fun setGender(context: Context, gender: Gender, appId: String) {
        val value = gender.toString().lowercase()
        setUserAttribute(context, "USER_ATTRIBUTE_USER_GENDER", value, appId)
    }

    /**
     * This methods should be used to set the last name of the user.
     *
     * @param context
     * @param value user's last name
     * @param appId app id of the instance
     */
    public fun setLastName(context: Context, value: String, appId: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_LAST_NAME", value, appId)
    }

    /**
     * This method should be used to set the last known location of the user.
     *
     * @param context
     * @param latitude  latitude as double
     * @param longitude longitude as double
     * @param appId app id of the instance
     */
    public fun setLocation(context: Context, latitude: Double, longitude: Double, appId: String) {
        // Stored under a fixed lowercase key, unlike the USER_ATTRIBUTE_ names, and wrapped as a
        // GeoLocation.
        setUserAttribute(context, "last_known_location", GeoLocation(latitude, longitude), appId)
    }

    /**
     * This methods should be used to set the mobile number of the user.
     *
     * @param context
     * @param value
     */
    public fun setMobileNumber(context: Context, value: String) {
        // Empty numbers are dropped without logging, so an existing value is not overwritten with
        // blank.
        if (!StringUtils.isEmpty(value)) {
            setUserAttribute(context, "USER_ATTRIBUTE_USER_MOBILE", value)
        }
    }

    /**
     * multi-instance supported version of
     * [MoEAnalyticsHelper.setMobileNumber].
     *
     * @param context
     * @param value user mobile number
     * @param appId app id of the instance
     */
    public fun setMobileNumber(context: Context, value: String, appId: String) {
        if (!StringUtils.isEmpty(value)) {
            setUserAttribute(context, "USER_ATTRIBUTE_USER_MOBILE", value, appId)
        }
    }

    /**
     * This methods should be used to set the uniqueId of the user.
     *
     * @param context
     * @param uniqueId
     */
    public fun setUniqueId(context: Context, uniqueId: Any) {
        // No instance means nothing is tracked and nothing is logged.
        val sdkInstance = SdkManager.currentInstance() ?: return
        setUniqueIdInternal(context, uniqueId, sdkInstance)
    }

    /**
     * multi-instance supported version of [.setUniqueId].
     *
     * @param context
     * @param uniqueId
     * @param appId    app id of the instance
     */
    public fun setUniqueId(context: Context, uniqueId: Any, appId: String) {
        val sdkInstance = SdkManager.instanceFor(appId) ?: return
        setUniqueIdInternal(context, uniqueId, sdkInstance)
    }

    /**
     * Only acts on the current instance; there is no app id overload.
     */
    public fun setPushOptInStatus(context: Context, status: InstallMode) {
        val sdkInstance = SdkManager.currentInstance() ?: return
        setPushOptInStatusInternal(context, status, sdkInstance)
    }

    /**
     * Parses the value as a date and sets it as a user attribute;
     * blank or invalid values are ignored.
     *
     * @param context
     * @param attributeName
     * @param attributeValue
     * @param appId
     */
    public fun setUserAttributeIsoDate(context: Context, attributeName: String, attributeValue: String, appId: String) {
        try {

            // Validation runs before parsing, so blank or invalid strings return early and never
            // reach DateParser.
            if (StringUtils.isEmpty(attributeValue) || !SdkUtils.isValidDate(attributeValue)) return

            val date: Date = DateParser.parse(attributeValue)
            setUserAttribute(context, attributeName, date, appId)
        } catch (e: Exception) {
            // Any parse or tracking failure is logged at level 1 and not rethrown.
            AppLogger.log(1, e) { "Core_MoEAnalyticsHelper setUserAttributeISODate() : " }
        }
    }

    /**
     * This method should be used to track custom attributes for a user
     *
     * @param context
     * @param attributeName
     * @param attributeValue
     */
    public fun setUserAttribute(context: Context, attributeName: String, attributeValue: Any) {
        val sdkInstance = SdkManager.currentInstance() ?: return
        try {

            // The attribute type comes from the runtime type of the value, so a Date and a String
            // under one name are sent as different types.
            val attributeType = resolve(attributeValue)

            trackUserAttribute(
                context,
                Attribute(attributeName, attributeValue, attributeType),
                sdkInstance
            )
        } catch (e: Exception) {
            // Failures are logged through the instance's logger and swallowed.
            sdkInstance.logger.log(1, e) { "Core_MoEAnalyticsHelper setUserAttribute() : " }
        }
    }

    /**
     * multi-instance supported version of [MoEAnalyticsHelper.setUserAttribute]
     *
     * @param context
     * @param name       custom attribute name
     * @param value      custom attribute value
     * @param appId      app id of the instance
     */
    public fun setUserAttribute(context: Context, name: String, value: Any, appId: String) {
        // Unlike the overload without an app id, exceptions here are not caught and reach the
        // caller.
        val sdkInstance = SdkManager.instanceFor(appId) ?: return
        trackUserAttribute(context, Attribute(name, value, resolve(value)), sdkInstance)
    }

    /**
     * This method should be used to set user's names
     *
     * @param context
     * @param value
     */
    public fun setUserName(context: Context, value: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_NAME", value)
    }

    /**
     * multi-instance supported version of [MoEAnalyticsHelper.setUserName]
     *
     * @param context
     * @param value user name
     * @param appId    app id of the instance
     */
    public fun setUserName(context: Context, value: String, appId: String) {
        setUserAttribute(context, "USER_ATTRIBUTE_USER_NAME", value, appId)
    }

    /**
     * Tracking an event
     *
     * @param context
     * @param eventName  name of your event
     * @param properties
     */
    public fun trackEvent(context: Context, eventName: String, properties: Properties) {
        val sdkInstance = SdkManager.currentInstance() ?: return

        trackEventInternal(context, eventName, properties, sdkInstance)
    }

    /**
     * multi-instance supported version of [MoEAnalyticsHelper.trackEvent]
     *
     * @param context
     * @param eventName    - Name for the event to be tracked
     * @param properties
     * @param appId app id of the instance
     */
    public fun trackEvent(context: Context, eventName: String, properties: Properties, appId: String) {
        val sdkInstance = SdkManager.instanceFor(appId) ?: return
        trackEventInternal(context, eventName, properties, sdkInstance)
    }

    /**
     * All public trackEvent overloads end here once an instance is resolved.
     */
    private fun trackEventInternal(context: Context, eventName: String, properties: Properties, sdkInstance: SdkInstance) {
        ControllerRegistry.controllerFor(sdkInstance).trackEvent(context,eventName,properties)
    }

    /**
     * Sends the attribute through setAlias rather than setUniqueIdAttribute, even though the
     * attribute name matches the unique id one.
     */
    private fun setUniqueIdForInstance(context: Context, uniqueId: Any, instance: SdkInstance) {
        ControllerRegistry.controllerFor(instance).setAlias(
            context,
            Attribute("USER_ATTRIBUTE_UNIQUE_ID", uniqueId, resolve(uniqueId))
        )
    }

    private fun trackUserAttribute(context: Context, attribute: Attribute, instance: SdkInstance) {
        ControllerRegistry.controllerFor(instance).trackAttribute(context,attribute)
    }

    private fun setUniqueIdInternal(context: Context, uniqueId: Any, sdkInstance: SdkInstance) {
        ControllerRegistry.controllerFor(sdkInstance).setUniqueIdAttribute(
            context,
            Attribute("USER_ATTRIBUTE_UNIQUE_ID", uniqueId, resolve(uniqueId))
        )
    }

    private fun setPushOptInStatusInternal(context: Context, status: InstallMode, sdkInstance: SdkInstance) {
        ControllerRegistry.controllerFor(sdkInstance).setOptInStatus(context,status)
    }
    /**
     * The alias is wrapped under the same attribute name used for the unique id.
     */
    public fun setAlias(context: Context, alias: Any, appId: String) {
        val sdkInstance = SdkManager.instanceFor(appId) ?: return
        setUniqueIdForInstance(context, alias, sdkInstance)
    }
}
