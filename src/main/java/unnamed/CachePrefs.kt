/*
 * Typed reads and writes over CacheStore, each pair bound to one CacheKey with its own default for
 * when nothing is stored. The lower block adds properties and alias methods that delegate back to
 * those pairs, so every name for a value reads and writes the same key.
 */
package unnamed

object CachePrefs: CacheClearable {
    /**
     * An unset user id reads as the string "0".
     */
    fun getUserId(): String = CacheStore.get(CacheKey.userId, "0");
    fun setUserId(value: String) { CacheStore.put(CacheKey.userId, value) }

    fun isLoggedIn(): Boolean = CacheStore.get(CacheKey.hasLogin, false)
    fun setLoggedIn(v: Boolean) { CacheStore.put(CacheKey.hasLogin, v) }

    fun getDeviceId(): String =  CacheStore.get(CacheKey.deviceId, "")
    fun setDeviceId(value: String) { CacheStore.put(CacheKey.deviceId, value) }

    /**
     * A missing token reads as null, since null is the default passed to CacheStore.get.
     */
    fun getSessionToken(): String? = CacheStore.get(CacheKey.sessionToken, null)
    fun setSessionToken(v: String?) { CacheStore.put(CacheKey.sessionToken, v) }

    fun getPrefAppVersion(): Int = CacheStore.get(CacheKey.PREF_APP_VERSION, 0)
    fun setPrefAppVersion(v: Int) { CacheStore.put(CacheKey.PREF_APP_VERSION, v) }

    /**
     * Notifications count as enabled until false is written; the three tutorial flags below
     * default to false instead.
     */
    fun isNotificationEnabled(): Boolean = CacheStore.get(CacheKey.notificationSetting, true)
    fun setNotificationEnabled(v: Boolean) { CacheStore.put(CacheKey.notificationSetting, v) }

    fun isShowTutorialReg(): Boolean = CacheStore.get(CacheKey.showTutorialReg, false)
    fun setShowTutorialReg(v: Boolean) { CacheStore.put(CacheKey.showTutorialReg, v) }

    fun isShowTutorialLogin(): Boolean = CacheStore.get(CacheKey.showTutorialLogin, false)
    fun setShowTutorialLogin(v: Boolean) { CacheStore.put(CacheKey.showTutorialLogin, v) }

    fun isShowTutorialHome(): Boolean = CacheStore.get(CacheKey.showTutorialHome, false)
    fun setShowTutorialHome(v: Boolean) { CacheStore.put(CacheKey.showTutorialHome, v) }

    /**
     * Defaults to true, so a fresh store reports a first popup until setFirstPopUp(false) is
     * called.
     */
    fun isFirstPopUp(): Boolean = CacheStore.get(CacheKey.firstPopUp, true)
    fun setFirstPopUp(v: Boolean) { CacheStore.put(CacheKey.firstPopUp, v) }

    /**
     * Both take T from the caller and share the cachedData key, so a reader must ask for the type
     * that was written; put is typed as Any so any value fits.
     */
    fun <T> setCachedData(value: T) { CacheStore.put<Any>(CacheKey.cachedData, value) }
    fun <T> getCachedData(): T? = CacheStore.get(CacheKey.cachedData, null)

    /**
     * Writes the customValue key that getRawValue and rawValue read back; no other setter here
     * touches it.
     */
    fun <T> setCustomValue(defaultValue: T) { CacheStore.put<Any>(CacheKey.customValue, defaultValue) }
    fun <T> getRawValue(): T? = CacheStore.get(CacheKey.customValue, null)

    /**
     * Null may be written, but a missing value reads back as an empty string rather than null.
     */
    fun setStoredString(v: String?) { CacheStore.put(CacheKey.storedString, v) }
    fun getStoredString(): String? = CacheStore.get(CacheKey.storedString, "")

    /**
     * No getter for otherFlag or optInFlag is defined in this object.
     */
    fun setOtherFlag(v: Boolean) {
        CacheStore.put(CacheKey.otherFlag, v)
    }
    fun setOptInFlag(v: Boolean) {
        CacheStore.put(CacheKey.optInFlag, v)
    }
    override fun clearAll() {
        CacheStore.clear()
    }


    /* Property forms of the getters and setters above, as the screens read and write them. */
    val instance: CachePrefs get() = this

    var userId: String
        @JvmName("userIdProp") get() = getUserId()
        @JvmName("userIdProp") set(v) = setUserId(v)
    /**
     * For an is-prefixed property Kotlin names the accessors isLoggedIn and setLoggedIn, which are
     * exactly the functions above.
     */
    var isLoggedIn: Boolean
        @JvmName("isLoggedInProp") get() = isLoggedIn()
        @JvmName("isLoggedInProp") set(v) = setLoggedIn(v)
    var deviceId: String
        @JvmName("deviceIdProp") get() = getDeviceId()
        @JvmName("deviceIdProp") set(v) = setDeviceId(v)
    var sessionToken: String?
        @JvmName("sessionTokenProp") get() = getSessionToken()
        @JvmName("sessionTokenProp") set(v) = setSessionToken(v)
    val token: String? @JvmName("tokenProp") get() = getSessionToken()
    val tokenManager: String? get() = getSessionToken()
    /**
     * This is possible only because the token property's getter is renamed to tokenProp; token,
     * tokenManager and getToken all return the session token.
     */
    fun getToken(): String? = getSessionToken()
    var prefAppVersion: Int
        @JvmName("prefAppVersionProp") get() = getPrefAppVersion()
        @JvmName("prefAppVersionProp") set(v) = setPrefAppVersion(v)
    fun setVersionCode(v: Int) = setPrefAppVersion(v)
    fun getSavedVersionCode(): Int = getPrefAppVersion()
    var isNotificationEnabled: Boolean
        @JvmName("isNotificationEnabledProp") get() = isNotificationEnabled()
        @JvmName("isNotificationEnabledProp") set(v) = setNotificationEnabled(v)
    var isShowTutorialReg: Boolean
        @JvmName("isShowTutorialRegProp") get() = isShowTutorialReg()
        @JvmName("isShowTutorialRegProp") set(v) = setShowTutorialReg(v)
    var isShowTutorialLogin: Boolean
        @JvmName("isShowTutorialLoginProp") get() = isShowTutorialLogin()
        @JvmName("isShowTutorialLoginProp") set(v) = setShowTutorialLogin(v)
    var isShowTutorialHome: Boolean
        @JvmName("isShowTutorialHomeProp") get() = isShowTutorialHome()
        @JvmName("isShowTutorialHomeProp") set(v) = setShowTutorialHome(v)
    fun getIsShowTutorialHome(): Boolean = isShowTutorialHome()
    fun setIsShowTutorialHome(isShow: Boolean) = setShowTutorialHome(isShow)
    fun getisLoggedIn(): Boolean = isLoggedIn()
    fun getisFirstPopUp(): Boolean = isFirstPopUp()
    fun setisFirstPopUp(isFirstPopUp: Boolean) = setFirstPopUp(isFirstPopUp)
    /**
     * Reads go through getCachedData<Any>, so callers get Any? and must cast themselves.
     */
    var cachedData: Any?
        @JvmName("cachedDataProp") get() = getCachedData<Any>()
        @JvmName("cachedDataProp") set(v) = setCachedData(v)
    val userData: Any? get() = getCachedData<Any>()
    fun <T> setData(value: T) = setCachedData(value)
    val rawValue: Any? @JvmName("rawValueProp") get() = getRawValue<Any>()
    /** The user's full name is kept as the stored string. */
    var storedString: String?
        @JvmName("storedStringProp") get() = getStoredString()
        @JvmName("storedStringProp") set(v) = setStoredString(v)
    var userName: String?
        get() = getStoredString()
        set(v) = setStoredString(v)
    fun setFullName(v: String?) = setStoredString(v)

}
