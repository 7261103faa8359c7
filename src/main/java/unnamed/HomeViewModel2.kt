package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.feednews.model.InfographicModel
import id.co.sellara.mitsubishimotors.features.feednews.model.LifestyleModel
import id.co.sellara.mitsubishimotors.features.feednews.model.NewsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.TipsModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.features.home.model.CcsModel
import id.co.sellara.mitsubishimotors.features.home.model.CheckVersionModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuModel
import id.co.sellara.mitsubishimotors.features.home.model.MiniLoyaltyModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpSevenDayModel
import id.co.sellara.mitsubishimotors.features.home.model.PostDeviceId
import id.co.sellara.mitsubishimotors.features.home.model.PostMenuItem
import id.co.sellara.mitsubishimotors.features.home.model.ResultUrlShortener
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel
import id.co.sellara.mitsubishimotors.features.home.model.WelcomeNoteModel
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch
import java.io.OutputStream

/**
 * Home screen state holder. Most loaders post through postValue, but several paths call setValue,
 * which LiveData only allows on the main thread.
 */
@Instrumented
class HomeViewModel2(
    private val homeRepository: HomeRepository,
    private val repository: FeedsRepository,
    private val notificationRepository: NotificationRepository,
    private val vehicleRepository: GetVehicleRepository,
    private val profileRepository: GetProfileRepository
) : BaseViewModel() {
    // Notification state
    private val notificationMutable = MutableLiveData<NotificationModel>()
    val notificationData: LiveData<NotificationModel> = notificationMutable

    // Profile state
    private val profileMutable = MutableLiveData<ProfileModel.Data>()
    val profileData: LiveData<ProfileModel.Data> = profileMutable

    // Banner list
    private val bannerListMutable = MutableLiveData<List<BannerModel.Data>>()
    val bannerListData: LiveData<List<BannerModel.Data>> = bannerListMutable

    // Single banner
    private val bannerMutable = MutableLiveData<BannerModel.Data>()
    val bannerData: LiveData<BannerModel.Data> = bannerMutable

    // News list
    private val newsListMutable = MutableLiveData<List<NewsModel.Data>>()
    val newsListData: LiveData<List<NewsModel.Data>> = newsListMutable

    // Infographic list
    private val infographicListMutable = MutableLiveData<List<InfographicModel.Data>>()
    val infographicListData: LiveData<List<InfographicModel.Data>> = infographicListMutable

    // Event list
    private val eventListMutable = MutableLiveData<List<EventModel.Data>>()
    val eventListData: LiveData<List<EventModel.Data>> = eventListMutable

    // Tips list
    private val tipsListMutable = MutableLiveData<List<TipsModel.Data>>()
    val tipsListData: LiveData<List<TipsModel.Data>> = tipsListMutable

    // Lifestyle list
    private val lifestyleListMutable = MutableLiveData<List<LifestyleModel.Data>>()
    val lifestyleListData: LiveData<List<LifestyleModel.Data>> = lifestyleListMutable

    // Promo banner
    private val promoBannerMutable = MutableLiveData<BannerModel.Data>()
    val promoBannerData: LiveData<BannerModel.Data> = promoBannerMutable

    // Thematic UI
    private val thematicMutable = MutableLiveData<ThematicModel.Data>()
    val thematicData: LiveData<ThematicModel.Data> = thematicMutable

    // PopUp
    private val popUpMutable = MutableLiveData<PopUpModel>()
    val popUpData: LiveData<PopUpModel> = popUpMutable

    // Navigation events
    private val loginEventMutable = SingleLiveEvent<NavigationEvent>()
    val loginEventData: LiveData<NavigationEvent> = loginEventMutable

    private val profileEventMutable = SingleLiveEvent<NavigationEvent>()
    val profileEventData: LiveData<NavigationEvent> = profileEventMutable

    // Update app state
    private val needUpdateMutable = MutableLiveData<Boolean>()
    val needUpdateData: LiveData<Boolean> = needUpdateMutable

    private val vehicleCreateMutable = MutableLiveData<Boolean>()
    val vehicleCreateData: LiveData<Boolean> = vehicleCreateMutable

    // Loading event
    private val loadingEventMutable = SingleLiveEvent<Boolean>()
    val loadingEventData: LiveData<Boolean> = loadingEventMutable

    // Welcome notes
    private val welcomeNotesMutable = MutableLiveData<List<WelcomeNoteModel>>()
    val welcomeNotesData: LiveData<List<WelcomeNoteModel>> = welcomeNotesMutable
    
    private val linkMutable = MutableLiveData<String>()
    val linkData: LiveData<String> = linkMutable

    private val loadingMutable = MutableLiveData<Boolean>()
    val loadingData: LiveData<Boolean> = loadingMutable

    private val progressMutable = MutableLiveData<Boolean>()
    val progressData: LiveData<Boolean> = progressMutable

    private val alertMutable = MutableLiveData<Boolean>()

    // Menu state
    private val menuMutable = MutableLiveData<MenuModel>()
    val menuData: LiveData<MenuModel> = menuMutable

    // Result state
    private val resultMutable = MutableLiveData<Result>()
    val resultData: LiveData<Result> = resultMutable

    /**
     * Outcome of addFavMenu. Idle is posted before each request, so observers see a reset ahead of
     * the next Success or Error.
     */
    sealed class Result {
        data class Success(val data: MenuModel) : Result()
        data class Error(val error: String) : Result()
        object Idle : Result()
    }

    private val shortUrlMutable = MutableLiveData<Resource<ResultUrlShortener>>()

    // Last7DaysPopUp fields
    private val popUpSevenDaysMutable = MutableLiveData<Resource<List<PopUpSevenDayModel>>>()
    val popUpSevenDaysData: LiveData<Resource<List<PopUpSevenDayModel>>> = popUpSevenDaysMutable

    private val popUpSevenDayMutable = MutableLiveData<Resource<PopUpSevenDayModel>>()
    val popUpSevenDayData: LiveData<Resource<PopUpSevenDayModel>> = popUpSevenDayMutable

    private val warrantyMutable = MutableLiveData<Resource<List<WarrantyModel.DataWarranty>>>()
    val warrantyData: LiveData<Resource<List<WarrantyModel.DataWarranty>>> get() = warrantyMutable


    private val versionStatusMutable = MutableLiveData<Resource<Boolean>>()

    private val miniLoyaltyLinkMutable = MutableLiveData<String>()

    private val miniLoyaltyMutable = MutableLiveData<MiniLoyaltyModel>()
    val miniLoyaltyData: LiveData<MiniLoyaltyModel> = miniLoyaltyMutable

    private val miniLoyaltyDirectMutable = MutableLiveData<MiniLoyaltyModel>()
    val miniLoyaltyDirectData: LiveData<MiniLoyaltyModel> = miniLoyaltyDirectMutable

    private val ccsMutable = MutableLiveData<Resource<CcsModel>>()
    val ccsData: LiveData<Resource<CcsModel>> = ccsMutable

    fun loadCcs() {
        launch {
            // With no session token this returns without a request and without posting anything to
            // ccsData.
            val token = CachePrefs.instance.getSessionToken() ?: return@launch

            homeRepository.fetchCcs(token = token).handleResult(
                onSuccess = CcsSuccessCallback(this@HomeViewModel2),
                onError = CcsErrorCallback(this@HomeViewModel2)
            )
        }
    }

    suspend fun getPopUpPromo(screen: String) {
        // Any screen value other than "firstLaunch" skips the pop-up request entirely.
        if (screen != "firstLaunch") return

        homeRepository.fetchPopUp().handleResultAndLoading(
            callback = PopUpCallback(this)
        )
    }

    fun loadPopUpSevenDays() {
        launch {
            // Loading is posted before the token check, so observers see Loading even when no
            // request follows.
            popUpSevenDaysMutable.postValue(Resource.Loading)
            val token = CachePrefs.instance.getSessionToken() ?: return@launch

            homeRepository.fetchPopUpSevenDays(token = token).handleResult(
                onSuccess = PopUpSevenDaysSuccessCallback(this@HomeViewModel2),
                onError = PopUpSevenDaysErrorCallback(this@HomeViewModel2)
            )
        }
    }

    fun loadPopUpSevenDaysClick(popupId : Int) {
        launch {
            popUpSevenDayMutable.postValue(Resource.Loading)
            val token = CachePrefs.instance.getSessionToken() ?: return@launch
            homeRepository.fetchPopUpSevenDaysById(token = token, id = popupId).handleResult(
                onSuccess = SinglePopUpSuccessCallback(this@HomeViewModel2),
                onError = SinglePopUpErrorCallback(this@HomeViewModel2)
            )
        }
    }

    fun loadPopUpWarranty() {
        launch {
            // A missing token becomes an empty string, so the warranty request is still sent for
            // sessions without a token.
            val token = CachePrefs.instance.getSessionToken().orEmpty()
            val result = vehicleRepository.fetchPopupWarrantyRemainder(token = token)
            result.handleResult(
                onSuccess = WarrantySuccessCallback(this@HomeViewModel2),
                onError = WarrantyErrorCallback(this@HomeViewModel2)
            )
        }
    }

    fun loadThematicUI() {
        launch {
            // The token may be null here. The thematic request is still made and is not limited to
            // logged-in users.
            val token = CachePrefs.instance.getSessionToken()

            homeRepository.fetchThematic(token = token).handleResultAndLoading(
                callback = ThematicCallback(this@HomeViewModel2)
            )
        }
    }

    fun loadUserProfile() {
        viewModelScope.launch {
            // Logged-out users get no profile request. The empty-string fallback below only
            // matters if the logged-in flag is set without a token.
            if (!isUserLoggedIn()) return@launch

            val token = CachePrefs.instance.getSessionToken()?:""
            profileRepository.fetchProfile(token = token).handleResultAndLoading(
                callback = UserProfileCallback(this@HomeViewModel2)
            )
        }
    }

    /**
     * This returns the first-pop-up flag from CachePrefs, not anything read from the session
     * token.
     */
    fun hasSession(): Boolean = CachePrefs.instance.getisFirstPopUp()

    fun isUserLoggedIn(): Boolean = CachePrefs.instance.getisLoggedIn()

    suspend fun addFavMenu(postMenuItem: PostMenuItem) {
        // Reset to Idle first. If the token is missing, the result stays Idle and no request is
        // made.
        resultMutable.postValue(Result.Idle)
        val token = CachePrefs.instance.getSessionToken() ?: return

        // The item is sent with its subtitle replaced by a salt string built from the encoded id.
        // All other fields are copied unchanged.
        homeRepository.addFavMenu(
            token = token,
            ptMenuItem = postMenuItem.copy(
                subtitle = ArrayUtils.toArrayList(
                    ModelSalt(
                        "id",
                        StringSearch.encodeValue(postMenuItem.id.toString()).toString()
                    )
                ).toSaltString()
            )
        ).handleResult(
            onSuccess = MenuSuccessCallback(this),
            onError = MenuErrorCallback(this)
        )
    }

    suspend fun loadCounterNotif() {
        if (!isUserLoggedIn()) {
            // A logged-out user gets an empty NotificationModel so any counter bound to it clears.
            // This uses setValue, so the caller must be on the main thread.
            notificationMutable.setValue(NotificationModel())
            return
        }

        val token = CachePrefs.instance.getSessionToken() ?: return
        // Only the "promo" notification type is requested. The Success JSON is parsed into
        // notificationData before handleResultState processes the result.
        notificationRepository.fetchNotifications(token = token, "promo").apply {
            if (this is ApiResult.Success) {
                notificationMutable.setValue(
                    Gson().fromJson(this.json, NotificationTypeToken().type)
                )
            }
        }.handleResultState()
    }

    fun setPromoBanner(data: BannerModel.Data) {
        promoBannerMutable.setValue(data)
    }

    fun loadHomeData() {
        loadBannerPromo()
        loadInfographic()
        updateDeviceId()
        loadThematicUI()
        launch { loadListMenu() }
    }

    suspend fun checkAppVersion(version: String) {
        homeRepository.checkVersion(
            CheckVersionModel(
                version = version,
                signature = ArrayUtils.toArrayList(
                    ModelSalt("app_version", version),
                    ModelSalt("platform", "android")
                ).toSaltString(),
            )
        ).apply {
            if (this is ApiResult.Success) {
                Logger.log("version app status -- ${this.message}")
                // An alert code of "203" in the response body is the only signal that sets
                // needUpdateData.
                if (Gson().fromJson<BaseDataModel>(
                        this.json,
                        BaseDataTypeToken().type
                    ).alerts?.code == "203"
                ) {
                    needUpdateMutable.setValue(true)

                }

                // Progress is cleared only on a Success result. Other results leave progressData
                // unchanged.
                progressMutable.postValue(false)
            }
        }
    }

    suspend fun loadCounterNotifWithProgress() {
        // Progress is raised before the counter request so the indicator covers the whole load.
        progressMutable.postValue(true)
        loadCounterNotif()
    }

    fun isProfileComplete(): Boolean =
        ProfileValidator.isBasicProfileComplete(currentProfile)

    fun openCommunity(path: String = "") {
        loadingMutable.postValue(true)
        launch {
            val token = CachePrefs.instance.getSessionToken() ?: ""
            homeRepository.fetchCommunity(token = token).handleResult(
                CommunityTokenCallback(
                    s = path, viewModel = this@HomeViewModel2
                ), CommunityTokenErrorCallback(this@HomeViewModel2)
            )
        }

    }

    fun checkProfileUpdate() {
        if (!isUserLoggedIn()) return

        // The cached profile may be null. In that case it is passed to isBasicProfileComplete as
        // null.
        val profile = CachePrefs.instance.cachedData as ProfileModel.Data?

        if (!ProfileValidator.isBasicProfileComplete(profile)) {
            vehicleCreateMutable.setValue(true)
        }
    }

    suspend fun checkVehicle(link: String) {
        // Loading is shown before the token check, so both exits below must hide it.
        showLoading()

        val token = CachePrefs.instance.getSessionToken()
        if (token == null) {
            hideLoading()
            return
        }

        // The second argument is fixed at 1. VehicleListCallback receives the link so navigation
        // can continue after the vehicle check.
        vehicleRepository.fetchVehicles(token, 1).handleResultAndLoading(
            callback = VehicleListCallback(this, link)
        )

        hideLoading()
    }

    fun showLoadingEvent() {
        loadingEventMutable.setValue(true)
    }

    fun saveBitmapToGallery(context: Context, bitmap: Bitmap) {
        // The file name is the current time in milliseconds. Two saves in the same millisecond get
        // the same name.
        val filename = "${System.currentTimeMillis()}.jpg"
        var fos: OutputStream? = null

        // On Android 10 (API 29) and later, the image goes through MediaStore with RELATIVE_PATH,
        // which exists only from that level. Older versions write the file directly into the
        // public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver?.also { resolver ->
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                // If insert returns null, no stream is opened, so nothing is written and no toast
                // is shown.
                fos = imageUri?.let { resolver.openOutputStream(it) }
            }
        } else {
            val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val image = java.io.File(imagesDir, filename)
            fos = java.io.FileOutputStream(image)
        }

        fos?.use {
            // JPEG at quality 100. use closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            Toast.makeText(context, "Saved to Photos", Toast.LENGTH_SHORT).show()
        }
    }

    fun isWelcomeShown(): Boolean =
        CachePrefs.instance.getIsShowTutorialHome()

    fun showWelcomeNote(type: String, token: String) {
        launch {
            homeRepository.fetchWelcomeNote(type, token).handleResultAndLoading(
                WelcomeNotesCallback(this@HomeViewModel2)
            )
        }
    }

    fun loadBannerPromo() {
        launch {
            val token = CachePrefs.instance.getSessionToken()

            // The token may be null. The promo list is only posted when the Success data is
            // non-null.
            repository.fetchPromos(token).apply {
                Logger.log("cek result banner")
                if (this is ApiResult.Success) {
                    this.data?.let {
                        bannerListMutable.postValue(it)
                    }
                }
            }.handleResultState()
        }
    }

    fun clearPromoShown() {
        CachePrefs.instance.setIsShowTutorialHome(isShow = false)
    }

    fun loadBannerPromoById(id: Int) {
        launch {
            val token = CachePrefs.instance.getSessionToken()

            repository.fetchPromoById(token, id).apply {
                Logger.log("cek result banner")
                if (this is ApiResult.Success) {
                    this.data?.let {
                        bannerMutable.postValue(it)
                    }
                }
            }.handleResultState()
        }
    }

    fun updateDeviceId() {
        launch {
            val deviceId = CachePrefs.instance.getDeviceId()
            // The device id is passed both as the first argument and inside the body. The
            // signature salts it with the fixed type "android".
            homeRepository.updateDevice(
                deviceId, PostDeviceId(
                    deviceId, "android", signature = ArrayUtils.toArrayList(
                        ModelSalt("fcm_token", deviceId),
                        ModelSalt("type", "android")
                    ).toSaltString()
                )
            ).handleResultAndHideLoading(DeviceIdStatusLogger.instance)
        }
    }



    /**
     * Each event carries the link that was requested, so the observer can reopen it after login, a
     * profile update or vehicle creation.
     */
    sealed class NavigationEvent {
        data class UserNotLoggedIn(val link: String) : NavigationEvent()
        data class UserNeedUpdateProfile(val link: String) : NavigationEvent()
        data class ContinueOpenLink(val link: String) : NavigationEvent()
        data class UserNeedCreateVehicle(val link: String) : NavigationEvent()
    }

    fun clearWelcomeFlag() {
        CachePrefs.instance.setisFirstPopUp(isFirstPopUp = false)
    }

    /**
     * This clears the first-pop-up flag and sets the opt-in flag in one step.
     */
    fun resetLaunchFlags() {
        CachePrefs.instance.apply {
            setisFirstPopUp(isFirstPopUp = false)
            setOptInFlag(flag = true)
        }
    }

    suspend fun routeMiniLoyalty(
        link: String,
        isNavigateWithCheckVehicle: Boolean = false
    ) {
        // Order matters: login is checked first, then the basic profile, and the vehicle check
        // runs only when both pass. Events go to loginEventData.
        when {
            !isUserLoggedIn() -> loginEventMutable.setValue(NavigationEvent.UserNotLoggedIn(link))
            !ProfileValidator.isBasicProfileComplete(currentProfile) -> {
                loginEventMutable.setValue(NavigationEvent.UserNeedUpdateProfile(link))
            }

            isNavigateWithCheckVehicle -> {
                checkVehicle(link)
            }

            else -> loginEventMutable.setValue(NavigationEvent.ContinueOpenLink(link))
        }
    }

    fun checkMiniLoyaltyStatus(
        link: String,
        isNavigateWithCheckVehicle: Boolean = false
    ) {
        launch {
            when {
                !isUserLoggedIn() -> profileEventMutable.setValue(NavigationEvent.UserNotLoggedIn(link))
                // Unlike routeMiniLoyalty, this requires the full profile rather than the basic
                // one, and its events go to profileEventData.
                !ProfileValidator.isFullProfileComplete(currentProfile) -> {
                    profileEventMutable.setValue(NavigationEvent.UserNeedUpdateProfile(link))
                }

                isNavigateWithCheckVehicle -> {
                    checkVehicle(link)
                }

                else -> profileEventMutable.setValue(NavigationEvent.ContinueOpenLink(link))
            }
        }
    }

    fun loadInfographic() {
        launch {
            val token = CachePrefs.instance.getSessionToken()

            // Only a Success with non-null data is posted. Unlike the banner loaders, there is no
            // handleResultState call here.
            repository.fetchInfographics(token).apply {
                if (this is ApiResult.Success) {
                    this.data?.let {
                        infographicListMutable.postValue(it)
                    }
                }
            }
        }
    }



    suspend fun loadListMenu() {
        // loadingData is raised before the request starts.
        loadingMutable.postValue(true)
        val token = CachePrefs.instance.getSessionToken()
        homeRepository.fetchMenu(token).handleResultAndLoading(
            callback = MenuLoadCallback(this)
        )
    }

    /**
     * This is always null when logged out, even if CachePrefs still holds cached profile data.
     */
    val currentProfile: ProfileModel.Data?
        get() = if (isUserLoggedIn()) CachePrefs.instance.cachedData as ProfileModel.Data?
        else null

    /**
     * Returns half the leftover space, e.g. (300, 100) gives 100. Integer division truncates, so
     * (301, 100) also gives 100, and a width larger than marginContent gives a negative result.
     */
    fun calculateMarginCenter(marginContent: Int, width: Int): Int {
        Logger.log("margin center $marginContent, $width")
        val centerWidth = marginContent - width
        return centerWidth / 2
    }

    /**
     * This calls the same fetchMiniLoyalty as loadMiniLoyaltyDirect. The two differ only in the
     * callbacks that handle the result.
     */
    fun loadMiniLoyalty() {
        loadingMutable.postValue(true)
        launch {
            val token = CachePrefs.instance.getSessionToken() ?: ""
            homeRepository.fetchMiniLoyalty(token).handleResult(
                MiniLoyaltySuccessCallback(this@HomeViewModel2),
                MiniLoyaltyErrorCallback(this@HomeViewModel2)
            )
        }
    }

    fun loadMiniLoyaltyDirect() {
        loadingMutable.postValue(true)
        launch {
            val token = CachePrefs.instance.getSessionToken() ?: ""
            homeRepository.fetchMiniLoyalty(token).handleResult(
                MiniLoyaltyWalletCallback(this@HomeViewModel2),
                MiniLoyaltyWalletErrorCallback(this@HomeViewModel2)
            )
        }
    }

}
