/*
 * Returns true only when the app id resolves to an SDK instance whose init state reports enabled.
 */
package unnamed

object AppIdValidator {
    fun isValidAppId(appId: String): Boolean {
        val sdkInstance = SdkManager.findInstance(appId)
        if (sdkInstance == null)
            return false
        val initState = DataManagerProvider.getDataManager(sdkInstance).getInitState()
        return initState.isEnabled()
    }
}
