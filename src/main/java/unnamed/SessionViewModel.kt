package unnamed

abstract class SessionViewModel constructor(
    val networkCallExecutor: String?,
    private val storage: SessionStorage,
) : BaseViewModel() {

    /**
     * The tutorial flags are saved first so they survive clearAll. The app version is written back
     * afterwards.
     */
    fun resetPrefToDefault() {
        val isShowTutorialLogin = CachePrefs.isShowTutorialLogin
        val isShowTutorialReg = CachePrefs.isShowTutorialReg
        val isShowTutorialHome = CachePrefs.isShowTutorialHome
        CachePrefs.clearAll()
        CachePrefs.prefAppVersion = 118
        CachePrefs.isShowTutorialHome = isShowTutorialHome
        CachePrefs.isShowTutorialReg = isShowTutorialReg
        CachePrefs.isShowTutorialLogin = isShowTutorialLogin
    }

    suspend fun safeToken(
        call: suspend (String) -> Unit
    ) {
        // When networkCallExecutor is null, call is silently skipped.
        networkCallExecutor?.let { token ->
            call(token)
        }
    }
}
