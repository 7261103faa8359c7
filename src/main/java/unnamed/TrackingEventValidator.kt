package unnamed

import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Manages event validation logic for analytics tracking, including validation of attributes, app status,
 * session data, event data points, device attributes, user data.
 */
internal class TrackingEventValidator {

    private val tag = "Core_MoECoreEvaluator"

    /**
     * Checks whether a given `Attribute` is not part of a predefined blacklist.
     *
     * This method determines if an `Attribute`, based on its name, is excluded from a predefined list
     * of blacklisted attributes. This can be used to filter out attributes that should not be processed
     * or tracked in certain contexts.
     *
     * @param attribute The `Attribute` object that needs to be checked.
     * @param blackListedAttribute A `Set` of strings representing the names of attributes that are blacklisted.
     * @return `true` if the attribute's name is **not** in the `blackListedAttribute` set, indicating the attribute
     *         is allowed; `false` if the attribute's name is found in the set, indicating it is blacklisted.
     */
    fun isAttributeNotBlacklisted(attribute: Attribute, blackListedAttribute: Set<String>): Boolean {
        return blackListedAttribute.contains(attribute.name).not()
    }

    /**
     * Checks if the given event record has no user data and is recent based on its timestamp.
     *
     * @param eventRecord The event record to check, containing a timestamp of when it occurred.
     * @param currentTime The current time in milliseconds.
     * @return `true` if the event has no user data and occurred at most 3 seconds before `currentTime`.
     * Returns `false` if the event is null, user data is present or if the event is older than 3 seconds.
     */
    internal fun isRecentEvent(eventRecord: EventRecord?, currentTime: Long): Boolean {
        if (eventRecord == null) {
            return false
        }

        // Only events without any user data can count as recent.
        if (isUserDataIncomplete(eventRecord.userData).not()) {
            return false
        }

        // Integer division truncates: a gap of 3999 ms gives 3 and passes, 4000 ms gives 4 and
        // fails. A timestamp after currentTime gives a negative gap and also passes.
        return (currentTime - parse(eventRecord.timestamp).time) / 1000 <= 3
    }

    internal fun isUserDataChanged(
        cachedUserData: UserData?,
        fetchedUserData: UserData?
    ): Boolean {
        // If both userDatas are empty.
        if (
            isUserDataIncomplete(cachedUserData) && isUserDataIncomplete(fetchedUserData)
        ) {
            return false
        }

        if (
            isUserDataIncomplete(cachedUserData) && isUserDataIncomplete(fetchedUserData).not()
        ) {
            return true
        }

        // Here cachedUserData always has data, so this reduces to: fetched has data and differs.
        // Fetched data becoming empty is not reported as a change.
        return (isUserDataIncomplete(cachedUserData) || isUserDataIncomplete(fetchedUserData).not()) &&
                cachedUserData != fetchedUserData
    }

    /**
     * Null, or every field empty and no tags. A single filled field makes the data complete.
     */
    internal fun isUserDataIncomplete(userData: UserData?): Boolean {
        return userData == null || (userData.firstName.isNullOrEmpty() &&
                userData.lastName.isNullOrEmpty() &&
                userData.email.isNullOrEmpty() &&
                userData.phone.isNullOrEmpty() &&
                userData.city.isNullOrEmpty() &&
                userData.postalCode.isNullOrEmpty() &&
                userData.tags.isEmpty())
    }

    /**
     * Any nonzero "N_I_E" means non-interactive. Malformed JSON or a non-integer value is logged
     * and treated as interactive.
     */
    internal fun isInteractiveEvent(dataPointString: String): Boolean {
        return try {
            val eventDatapoint = JSONObject(dataPointString)

            // A missing or zero "N_I_E" value means the event is interactive.
            if (!eventDatapoint.has("N_I_E")) {
                return true
            }
            (eventDatapoint.getInt("N_I_E") == 0)
        } catch (e: Exception) {
            Logger.print(1, e) {
                "$tag isInteractiveEvent() : "
            }
            true
        }
    }

    /**
     * The set holds reject patterns; Pattern.matches needs the whole id to match, not just a part
     * of it.
     */
    internal fun isValidUniqueId(
        uniqueIdRegexList: Set<String>,
        trackedUniqueId: String
    ): Boolean {
        // Whitespace-only ids are rejected along with empty ones.
        if (trackedUniqueId.isBlank()) {
            Logger.print(2) {
                "Unique Id cannot be empty. Not Accepted"
            }
            return false
        }
        try {
            for (rejectPattern in uniqueIdRegexList) {
                if (Pattern.matches(rejectPattern, trackedUniqueId)) {
                    return false
                }
            }
        } catch (e: Exception) {
            Logger.print(1, e) {
                "$tag isValidUniqueId() : "
            }
        }
        return true
    }

    internal fun isAttributeChanged(
        trackedAttribute: DeviceAttribute,
        attributeCached: DeviceAttribute?
    ): Boolean {
        // With nothing cached, the attribute always counts as changed.
        return if (attributeCached == null) {
            true
        } else {
            !(trackedAttribute.name == attributeCached.name &&
                    trackedAttribute.value == attributeCached.value)
        }
    }

    /**
     * Determines whether a session reset is necessary based on the comparison of the header data and current cache data,
     * considering changes in sdkVersion, appId, userId, and the time elapsed since the last activity.
     *
     * @param headerData           The session information from the current header. May be null.
     * @param cacheData            The cached session information. May be null.
     * @param sessionContinuousTime The maximum allowed time between session activities before a reset is considered necessary.
     * @return                     `true` if a session reset is required, otherwise `false`.
     **/
    internal fun shouldResetSession(
        headerData: SessionInfo?,
        cacheData: SessionInfo?,
        sessionContinuousTime: Long
    ): Boolean {
        // If either header or cache data is null, a reset is reported.
        if (headerData == null || cacheData == null) {
            return true
        }

        if (headerData.appId != cacheData.appId) {
            return true
        }

        if (headerData.userId != cacheData.userId) {
            return true
        }

        if (headerData.sdkVersion != cacheData.sdkVersion) {
            return true
        }

        // Strict comparison: with lastActiveTime 1000 and sessionContinuousTime 500, a header time
        // of 1500 keeps the session and 1501 resets it.
        if (cacheData.lastActiveTime + sessionContinuousTime < headerData.lastActiveTime)
            return true

        return false
    }

    /**
     * Determines if a screen is allowed based on the provided set of opted-out screen names.
     *
     * @param screenName The name of the screen to check.
     * @param optedOutScreenNames A set of opted-out screen names.
     * @return `true` if the screen is allowed, `false` if the screen is opted-out.
     */
    fun isScreenAllowed(screenName: String, optedOutScreenNames: Set<String>): Boolean {
        // The isEmpty check only short-circuits; the result is the same without it.
        return optedOutScreenNames.isEmpty() || optedOutScreenNames.contains(screenName).not()
    }

    fun isBeforeThreshold(firstTime: Long, threshold: Long, secondTime: Long): Boolean {
        // Equality is not "before": 100 + 50 < 150 is false.
        return firstTime + threshold < secondTime
    }

    fun isConditionMet(simplified: Boolean, personalized: Boolean, dataTracking: Boolean): Boolean {
        // Holds whenever simplified is off; otherwise both dataTracking and personalized must be
        // on.
        return simplified.not() || (dataTracking && personalized)
    }

    fun isNotBoth(simplified: Boolean, personalized: Boolean): Boolean {
        // False only when simplified and personalized are both true.
        return simplified.not() || personalized.not()
    }
}
