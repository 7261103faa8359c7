/*
 * String keys for the stored values; CacheStore.put writes each one as a SharedPreferences entry
 * holding the value's class name and its JSON.
 */
package unnamed

/** Names under which CachePrefs keeps its values in CacheStore. */
object CacheKey {
    /**
     * Every string here must stay unique, or two names would read and overwrite one stored entry.
     */
    const val userId = "user_id"
    const val hasLogin = "has_login"
    const val deviceId = "device_id"
    const val sessionToken = "session_token"
    const val PREF_APP_VERSION = "pref_app_version"
    const val notificationSetting = "notification_setting"
    const val showTutorialReg = "show_tutorial_reg"
    const val showTutorialLogin = "show_tutorial_login"
    const val showTutorialHome = "show_tutorial_home"
    const val firstPopUp = "first_pop_up"
    const val cachedData = "cached_data"
    const val customValue = "custom_value"
    const val storedString = "stored_string"
    const val otherFlag = "other_flag"
    const val optInFlag = "opt_in_flag"
}
