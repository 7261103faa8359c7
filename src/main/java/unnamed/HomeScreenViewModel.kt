/*
 * Runs the home screen's data and navigation logic. It reads the session token and several flags
 * from CachePrefs, asks five repositories for content, and exposes the results as read-only
 * LiveData, each backed by a private mutable field. Most loaders start a coroutine. Their outcomes
 * go to the small handler classes at the bottom of the class, which hold a reference to the view
 * model and write into its private fields. Link opening is gated by a fixed order of checks:
 * logged in, then profile completeness, then, if requested, whether the user owns a vehicle. Each
 * outcome is emitted as a NavigationEvent. The class also clears launch flags, shapes the
 * favourite-menu and device-id requests, and writes bitmaps into the shared Pictures collection.
 */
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
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.Instrumented
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.feednews.model.InfographicModel
import id.co.sellara.mitsubishimotors.features.feednews.model.LifestyleModel
import id.co.sellara.mitsubishimotors.features.feednews.model.NewsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.TipsModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.features.home.model.CcsModel
import id.co.sellara.mitsubishimotors.features.home.model.CheckVersionModel
import id.co.sellara.mitsubishimotors.features.home.model.CommunityTokenModel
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
import java.net.URLEncoder

/**
 * The nested handler classes reach into this class's private LiveData fields and vehicleRepository
 * through their viewModel reference, so renaming or retyping those fields means changing the
 * handlers too.
 */
@Instrumented
class HomeScreenViewModel(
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
    /**
     * Receives events from routeMiniLoyalty and from VehicleListCallback. That means vehicle
     * outcomes land here even when checkMiniLoyaltyStatus started the check.
     */
    val loginEventData: LiveData<NavigationEvent> = loginEventMutable

    private val profileEventMutable = SingleLiveEvent<NavigationEvent>()
    /**
     * Written only by checkMiniLoyaltyStatus, and only for the not-logged-in, incomplete-profile
     * and continue outcomes.
     */
    val profileEventData: LiveData<NavigationEvent> = profileEventMutable

    // Update app state
    private val needUpdateMutable = MutableLiveData<Boolean>()
    val needUpdateData: LiveData<Boolean> = needUpdateMutable

    private val vehicleCreateMutable = MutableLiveData<Boolean>()
    /**
     * Set to true by checkProfileUpdate when the cached profile fails the basic completeness
     * check. Nothing in this class sets it back to false.
     */
    val vehicleCreateData: LiveData<Boolean> = vehicleCreateMutable

    // Loading event
    private val loadingEventMutable = SingleLiveEvent<Boolean>()
    /**
     * Fed only by showLoadingEvent, which always emits true.
     */
    val loadingEventData: LiveData<Boolean> = loadingEventMutable

    // Welcome notes
    private val welcomeNotesMutable = MutableLiveData<List<WelcomeNoteModel>>()
    val welcomeNotesData: LiveData<List<WelcomeNoteModel>> = welcomeNotesMutable
    
    private val linkMutable = MutableLiveData<String>()
    /**
     * Carries the community URL built by CommunityTokenCallback once a token arrives.
     */
    val linkData: LiveData<String> = linkMutable

    private val loadingMutable = MutableLiveData<Boolean>()
    /**
     * Set to true by openCommunity, loadListMenu and both mini-loyalty loaders. It is cleared only
     * when their success handlers receive non-null data. The error handlers here do not clear it.
     */
    val loadingData: LiveData<Boolean> = loadingMutable

    private val progressMutable = MutableLiveData<Boolean>()
    /**
     * Turned on by loadCounterNotifWithProgress and turned off only in the success branch of
     * checkAppVersion.
     */
    val progressData: LiveData<Boolean> = progressMutable

    private val alertMutable = MutableLiveData<Boolean>()

    // Menu state
    private val menuMutable = MutableLiveData<MenuModel>()
    val menuData: LiveData<MenuModel> = menuMutable

    // Result state
    private val resultMutable = MutableLiveData<Result>()
    val resultData: LiveData<Result> = resultMutable

    /**
     * addFavMenu posts Idle before each request, so observers see a reset before the Success or
     * Error of that request.
     */
    sealed class Result {
        data class Success(val data: MenuModel) : Result()
        data class Error(val error: String) : Result()
        object Idle : Result()
    }

    private val shortUrlMutable = MutableLiveData<Resource<ResultUrlShortener>>()

    // Last7DaysPopUp fields
    private val popUpSevenDaysMutable = MutableLiveData<Resource<List<PopUpSevenDayModel>>>()
    /**
     * Goes through Loading, then either Success with a list (null becomes empty) or Failure with
     * the error message.
     */
    val popUpSevenDaysData: LiveData<Resource<List<PopUpSevenDayModel>>> = popUpSevenDaysMutable

    private val popUpSevenDayMutable = MutableLiveData<Resource<PopUpSevenDayModel>>()
    /**
     * Loading first. ResourceSuccess is posted only for a non-null pop-up; errors become Failure.
     */
    val popUpSevenDayData: LiveData<Resource<PopUpSevenDayModel>> = popUpSevenDayMutable

    private val warrantyMutable = MutableLiveData<Resource<List<WarrantyModel.DataWarranty>>>()
    /**
     * Only Success is ever posted here, with null turned into an empty list. Warranty errors go to
     * errorEvent instead.
     */
    val warrantyData: LiveData<Resource<List<WarrantyModel.DataWarranty>>> get() = warrantyMutable


    private val versionStatusMutable = MutableLiveData<Resource<Boolean>>()

    /**
     * Written only by MiniLoyaltySuccessCallback, with the same link it places in
     * miniLoyaltyDirectData.
     */
    private val miniLoyaltyLinkMutable = MutableLiveData<String>()

    private val miniLoyaltyMutable = MutableLiveData<MiniLoyaltyModel>()
    val miniLoyaltyData: LiveData<MiniLoyaltyModel> = miniLoyaltyMutable

    private val miniLoyaltyDirectMutable = MutableLiveData<MiniLoyaltyModel>()
    /**
     * Both mini-loyalty success handlers write here. miniLoyaltyData below receives a value only
     * from the wallet handler.
     */
    val miniLoyaltyDirectData: LiveData<MiniLoyaltyModel> = miniLoyaltyDirectMutable

    private val ccsMutable = MutableLiveData<Resource<CcsModel>>()
    /**
     * Holds only ResourceSuccess values; CCS failures are reported through errorEvent.
     */
    val ccsData: LiveData<Resource<CcsModel>> = ccsMutable

    /**
     * With no session token the coroutine ends before any request, and ccsData keeps its previous
     * value.
     */
    fun loadCcs() {
        launch {
            val token = CachePrefs.instance.getSessionToken() ?: return@launch

            homeRepository.fetchCcs(token = token).handleResult(
                onSuccess = CcsSuccessCallback(this@HomeScreenViewModel),
                onError = CcsErrorCallback(this@HomeScreenViewModel)
            )
        }
    }

    /**
     * Only the screen name "firstLaunch" triggers the request. Any other value, null included,
     * returns at once.
     */
    suspend fun getPopUpPromo(screen: String?) {
        if (screen != "firstLaunch") return

        homeRepository.fetchPopUp().handleResultAndLoading(
            PopUpCallback(this)
        )
    }

    fun loadPopUpSevenDays() {
        launch {
            // Loading is posted before the token check. If there is no token, no request follows
            // and nothing else is posted.
            popUpSevenDaysMutable.postValue(Resource.Loading)
            val token = CachePrefs.instance.getSessionToken() ?: return@launch

            homeRepository.fetchPopUpSevenDays(token = token).handleResult(
                onSuccess = PopUpSevenDaysSuccessCallback(this@HomeScreenViewModel),
                onError = PopUpSevenDaysErrorCallback(this@HomeScreenViewModel)
            )
        }
    }

    /**
     * The clicked pop-up's id is sent as the request's id; the outcome lands in popUpSevenDayData.
     */
    fun loadPopUpSevenDaysClick(popupId : Int) {
        launch {
            popUpSevenDayMutable.postValue(Resource.Loading)
            val token = CachePrefs.instance.getSessionToken() ?: return@launch
            homeRepository.fetchPopUpSevenDaysById(token = token, id = popupId).handleResult(
                onSuccess = SinglePopUpSuccessCallback(this@HomeScreenViewModel),
                onError = SinglePopUpErrorCallback(this@HomeScreenViewModel)
            )
        }
    }

    fun loadPopUpWarranty() {
        launch {
            // Unlike the CCS and pop-up loaders, a missing token does not stop the call: an empty
            // string is sent instead.
            val token = CachePrefs.instance.getSessionToken().orEmpty()
            val result = vehicleRepository.fetchPopupWarrantyRemainder(token)
            result.handleResult(
                onSuccess = WarrantySuccessCallback(this@HomeScreenViewModel),
                onError = WarrantyErrorCallback(this@HomeScreenViewModel)
            )
        }
    }

    fun loadThematicUI() {
        launch {
            // The token is passed on as nullable. The null case is left to fetchThematic.
            val token = CachePrefs.instance.getSessionToken()

            homeRepository.fetchThematic(token = token).handleResultAndLoading(
                ThematicCallback(this@HomeScreenViewModel)
            )
        }
    }

    fun loadUserProfile() {
        viewModelScope.launch {
            // Logged-out users get no request, so profileData keeps whatever it held.
            if (!isUserLoggedIn()) return@launch

            val token = CachePrefs.instance.getSessionToken()?:""
            profileRepository.fetchProfile(token).handleResultAndLoading(
                UserProfileCallback(this@HomeScreenViewModel)
            )
        }
    }

    /**
     * Returns the first-pop-up flag. onRateAppDismissed, onRateAppClicked, clearWelcomeFlag and
     * resetLaunchFlags all set it to false.
     */
    fun hasSession(): Boolean = CachePrefs.instance.getisFirstPopUp()

    fun isUserLoggedIn(): Boolean = CachePrefs.instance.getisLoggedIn()

    /** Either answer to the rating prompt ends it: hasSession() no longer holds. */
    fun onRateAppDismissed() = CachePrefs.instance.setisFirstPopUp(false)

    /**
     * Does exactly what onRateAppDismissed does.
     */
    fun onRateAppClicked() = CachePrefs.instance.setisFirstPopUp(false)

    /**
     * Must be called from a coroutine. Without a token it stops after posting Idle, so resultData
     * stays Idle.
     */
    suspend fun addFavMenu(postMenuItem: PostMenuItem) {
        resultMutable.postValue(Result.Idle)
        val token = CachePrefs.instance.getSessionToken() ?: return

        // The item is sent as a copy whose subtitle is replaced by the salt string of a single
        // "id" pair. The id is URL-encoded in UTF-8 first, so an id of "a b" is sent as "a+b".
        homeRepository.addFavMenu(
            token = token,
            ptMenuItem = postMenuItem.copy(
                subtitle = ArrayUtils.toArrayList(
                    ModelSalt(
                        "id",
                        URLEncoder.encode(postMenuItem.id, "UTF-8")
                    )
                ).toSaltString()
            )
        ).handleResult(
            onSuccess = MenuSuccessCallback(this),
            onError = MenuErrorCallback(this)
        )
    }

    /**
     * Three outcomes. Logged out: an empty NotificationModel is set and no request is made. Logged
     * in without a token: nothing is set. Otherwise the response's string body is parsed into a
     * NotificationModel on success, and the result is passed to handleResultState whatever its
     * type. The setValue calls require the main thread.
     */
    suspend fun loadCounterNotif() {
        if (!isUserLoggedIn()) {
            notificationMutable.setValue(NotificationModel())
            return
        }

        val token = CachePrefs.instance.getSessionToken() ?: return
        // The notification type "promo" is passed through unchanged.
        notificationRepository.fetchNotifications(token, "promo").apply {
            if (this is ApiResult.Success) {
                notificationMutable.setValue(
                    Gson().fromJson(this.stringBody, NotificationTypeToken().type)
                )
            }
        }.let { handleResultState(it) }
    }

    /**
     * Uses setValue, so callers must be on the main thread.
     */
    fun setPromoBanner(data: BannerModel.Data) {
        promoBannerMutable.setValue(data)
    }

    /**
     * The first four loaders start their own coroutines. loadListMenu is suspend, so it is wrapped
     * in launch here. The home feed's tips, events, news and lifestyle lists are not requested by
     * this method.
     */
    fun loadHomeData() {
        loadBannerPromo()
        loadInfographic()
        updateDeviceId()
        loadThematicUI()
        launch { loadListMenu() }
    }

    /**
     * Sends the version twice: as app_version, and inside a salt string built from the pairs
     * ("app_version", version) and ("platform", "android"). Only a successful response is
     * examined.
     */
    suspend fun checkAppVersion(version: String) {
        homeRepository.checkVersion(
            CheckVersionModel(
                app_version = version,
                c = ArrayUtils.toArrayList(
                    ModelSalt("app_version", version),
                    ModelSalt("platform", "android")
                ).toSaltString(),
            )
        ).apply {
            if (this is ApiResult.Success) {
                Logger.log("version app status -- ${this.message}")
                // The body is parsed as BaseDataModel<Any>. If its alert code is "203",
                // needUpdateData becomes true. Any other code, or no alerts object, posts nothing,
                // and the flag is never set false here.
                if (Gson().fromJson<BaseDataModel<Any>>(
                        this.stringBody,
                        BaseDataTypeToken().type
                    ).alerts?.code == "203"
                ) {
                    needUpdateMutable.setValue(true)

                }

                // Posted only on success, so a failed version check leaves progressData as it was.
                progressMutable.postValue(false)
            }
        }
    }

    /**
     * Turns progress on before the notification count. loadCounterNotif itself never turns it off.
     */
    suspend fun loadCounterNotifWithProgress() {
        progressMutable.postValue(true)
        loadCounterNotif()
    }

    /**
     * Uses currentProfile, so a logged-out user always counts as incomplete here.
     */
    fun isProfileComplete(): Boolean =
        ProfileValidator.isBasicProfileComplete(currentProfile)

    /**
     * loadingData goes true before the coroutine starts. The path, empty by default, is appended
     * to the community link by CommunityTokenCallback. A missing token is sent as an empty string.
     */
    fun openCommunity(path: String = "") {
        loadingMutable.postValue(true)
        launch {
            val token = CachePrefs.instance.getSessionToken() ?: ""
            homeRepository.fetchCommunity(token = token).handleResult(
                CommunityTokenCallback(
                    s = path, viewModel = this@HomeScreenViewModel
                ), CommunityTokenErrorCallback(this@HomeScreenViewModel)
            )
        }

    }

    fun checkProfileUpdate() {
        if (!isUserLoggedIn()) return

        // cachedData must hold a ProfileModel.Data or null; anything else makes this cast throw
        // ClassCastException.
        val profile = CachePrefs.instance.cachedData as ProfileModel.Data?

        if (!ProfileValidator.isBasicProfileComplete(profile)) {
            vehicleCreateMutable.setValue(true)
        }
    }

    /**
     * Must be called from a coroutine. showLoading is paired with hideLoading on both the no-token
     * path and the normal path. The vehicle list decides between ContinueOpenLink and
     * UserNeedCreateVehicle in VehicleListCallback.
     */
    suspend fun checkVehicle(link: String) {
        showLoading()

        val token = CachePrefs.instance.getSessionToken()
        if (token == null) {
            hideLoading()
            return
        }

        vehicleRepository.fetchVehicles(token, 1).handleResultAndLoading(
            VehicleListCallback(this, link)
        )

        hideLoading()
    }

    fun showLoadingEvent() {
        loadingEventMutable.setValue(true)
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, named after the current time in milliseconds. A
     * toast follows only when an output stream was obtained.
     */
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap) {
        val filename = "${System.currentTimeMillis()}.jpg"
        var fos: OutputStream? = null

        // From Android 10 (Q) onward, shared storage is written through MediaStore. Older versions
        // write a file straight into the public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver?.also { resolver ->
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                // insert can return null. Then fos stays null, nothing is written and no toast is
                // shown.
                val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                fos = imageUri?.let { resolver.openOutputStream(it) }
            }
        } else {
            val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val image = java.io.File(imagesDir, filename)
            // On older versions, FileOutputStream throws if the file cannot be created, and
            // nothing here catches it.
            fos = java.io.FileOutputStream(image)
        }

        // use closes the stream once compression and the toast are done, whether or not compress
        // succeeded.
        fos?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            Toast.makeText(context, "Saved to Photos", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads the tutorial-home flag, which clearPromoShown sets to false.
     */
    fun isWelcomeShown(): Boolean =
        CachePrefs.instance.getIsShowTutorialHome()

    /**
     * Empty or null note lists are ignored by WelcomeNotesCallback, so welcomeNotesData keeps its
     * last value.
     */
    fun showWelcomeNote(type: String, token: String) {
        launch {
            homeRepository.fetchWelcomeNote(type, token).handleResultAndLoading(
                WelcomeNotesCallback(this@HomeScreenViewModel)
            )
        }
    }

    /**
     * A success with null data leaves bannerListData unchanged. Every result, success or not, goes
     * to handleResultState.
     */
    fun loadBannerPromo() {
        launch {
            val token = CachePrefs.instance.getSessionToken()

            repository.fetchPromos(token.orEmpty()).apply {
                Logger.log("cek result banner")
                if (this is ApiResult.Success) {
                    this.data?.let {
                        bannerListMutable.postValue(it)
                    }
                }
            }.let { handleResultState(it) }
        }
    }

    fun clearPromoShown() {
        CachePrefs.instance.setIsShowTutorialHome(isShow = false)
    }

    /**
     * Uses the same pattern as loadBannerPromo, but for one banner by id, into bannerData.
     */
    fun loadBannerPromoById(id: Int) {
        launch {
            val token = CachePrefs.instance.getSessionToken()

            repository.fetchPromoById(token.orEmpty(), id).apply {
                Logger.log("cek result banner")
                if (this is ApiResult.Success) {
                    this.data?.let {
                        bannerMutable.postValue(it)
                    }
                }
            }.let { handleResultState(it) }
        }
    }

    /**
     * The device id is sent as the path argument, as the first body field, and as the "fcm_token"
     * salt pair next to ("type", "android"). The outcome is only logged.
     */
    fun updateDeviceId() {
        launch {
            val deviceId = CachePrefs.instance.getDeviceId()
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
     * Every variant carries the requested link, so the screen can open it after the user logs in,
     * completes the profile or adds a vehicle.
     */
    sealed class NavigationEvent {
        data class UserNotLoggedIn(val link: String) : NavigationEvent()
        data class UserNeedUpdateProfile(val link: String) : NavigationEvent()
        data class ContinueOpenLink(val link: String) : NavigationEvent()
        data class UserNeedCreateVehicle(val link: String) : NavigationEvent()
    }

    /**
     * Clears the same flag as the rating handlers; hasSession returns false afterwards.
     */
    fun clearWelcomeFlag() {
        CachePrefs.instance.setisFirstPopUp(isFirstPopUp = false)
    }

    /**
     * Like clearWelcomeFlag, but also sets the opt-in flag to true.
     */
    fun resetLaunchFlags() {
        CachePrefs.instance.apply {
            setisFirstPopUp(isFirstPopUp = false)
            setOptInFlag(true)
        }
    }

    /**
     * The first matching branch wins. For a logged-in user with an incomplete basic profile,
     * UserNeedUpdateProfile is emitted even if isNavigateWithCheckVehicle is true, and no vehicle
     * request is made. All outcomes arrive on loginEventData.
     */
    suspend fun routeMiniLoyalty(
        link: String,
        isNavigateWithCheckVehicle: Boolean = false
    ) {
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

    /**
     * Same order as routeMiniLoyalty, but it requires the full profile check and emits on
     * profileEventData. The vehicle branch calls checkVehicle, whose outcome arrives on
     * loginEventData instead.
     */
    fun checkMiniLoyaltyStatus(
        link: String,
        isNavigateWithCheckVehicle: Boolean = false
    ) {
        launch {
            when {
                !isUserLoggedIn() -> profileEventMutable.setValue(NavigationEvent.UserNotLoggedIn(link))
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

    /**
     * Failures and null data leave infographicListData as it was. Unlike the banner loaders, the
     * result is not passed to handleResultState.
     */
    fun loadInfographic() {
        launch {
            val token = CachePrefs.instance.getSessionToken()

            repository.fetchInfographics(token.orEmpty()).apply {
                if (this is ApiResult.Success) {
                    this.data?.let {
                        infographicListMutable.postValue(it)
                    }
                }
            }
        }
    }



    /**
     * loadingData is cleared by MenuLoadCallback only when a non-null menu arrives.
     */
    suspend fun loadListMenu() {
        loadingMutable.postValue(true)
        val token = CachePrefs.instance.getSessionToken()
        homeRepository.fetchMenu(token).handleResultAndLoading(
            MenuLoadCallback(this)
        )
    }

    /**
     * Returns null for logged-out users even when a cached profile exists. It is re-read on every
     * access.
     */
    val currentProfile: ProfileModel.Data?
        get() = if (isUserLoggedIn()) CachePrefs.instance.cachedData as ProfileModel.Data?
        else null

    /**
     * Halves the leftover space. With a margin content of 100 and a width of 40, (100 − 40) / 2 =
     * 30. Integer division truncates toward zero, so 30 and 41 give −11 / 2 = −5.
     */
    fun calculateMarginCenter(marginContent: Int, width: Int): Int {
        Logger.log("margin center $marginContent, $width")
        val centerWidth = marginContent - width
        return centerWidth / 2
    }

    /**
     * The result goes to miniLoyaltyDirectData and the link field, not to miniLoyaltyData.
     */
    fun loadMiniLoyalty() {
        loadingMutable.postValue(true)
        launch {
            val token = CachePrefs.instance.getSessionToken() ?: ""
            homeRepository.fetchMiniLoyalty(token).handleResult(
                MiniLoyaltySuccessCallback(this@HomeScreenViewModel),
                MiniLoyaltyErrorCallback(this@HomeScreenViewModel)
            )
        }
    }

    /**
     * Same request as loadMiniLoyalty. Its success handler also fills miniLoyaltyData.
     */
    fun loadMiniLoyaltyDirect() {
        loadingMutable.postValue(true)
        launch {
            val token = CachePrefs.instance.getSessionToken() ?: ""
            homeRepository.fetchMiniLoyalty(token).handleResult(
                MiniLoyaltyWalletCallback(this@HomeScreenViewModel),
                MiniLoyaltyWalletErrorCallback(this@HomeScreenViewModel)
            )
        }
    }


    // Result handlers of the loaders above; each posts into this view model's LiveData.

    internal class WelcomeNotesCallback(private val viewModel: HomeScreenViewModel) : Function1<List<WelcomeNoteModel>?, Unit> {
        /**
         * A null or empty list posts nothing, so observers keep the previous notes.
         */
        override fun invoke(welcomeNotes: List<WelcomeNoteModel>?) {
            if (!welcomeNotes.isNullOrEmpty()) {
                viewModel.welcomeNotesMutable.postValue(welcomeNotes)
            }
        }
    }

    internal class WarrantySuccessCallback(private val viewModel: HomeScreenViewModel) : Function1<List<WarrantyModel.DataWarranty>?, Unit> {
        override fun invoke(warranties: List<WarrantyModel.DataWarranty>?) {
            // A null list is turned into an empty one, so observers always receive a list.
            viewModel.warrantyMutable.postValue(Resource.Success(warranties.orEmpty()))
        }
    }

    internal class WarrantyErrorCallback(private val viewModel: HomeScreenViewModel) : Function2<String, ApiResult<List<WarrantyModel.DataWarranty>?>, Unit> {
        override fun invoke(message: String, result: ApiResult<List<WarrantyModel.DataWarranty>?>) {
            // Only the message is used; the ApiResult is ignored.
            viewModel.errorEvent.postValue(ResultEvent.ErrorResource(message))
        }
    }

    /**
     * Copies the profile into UserSession first. A null profile leaves userId empty and the cached
     * data null. It then requests vehicles and posts the profile only after that request succeeds.
     */
    private class UserProfileCallback(private val viewModel: HomeScreenViewModel) : Function1<ProfileModel.Data?, Unit> {
        override fun invoke(profile: ProfileModel.Data?) {
            UserSession.userId = profile?.user_id ?: ""
            UserSession.storedString = profile?.fullname
            UserSession.cachedData = profile

            viewModel.viewModelScope.launch {
                // Reads the token from UserSession.sessionToken, not from CachePrefs as the
                // loaders above do. A null token is sent as an empty string.
                val result = viewModel.vehicleRepository.fetchVehicles(UserSession.sessionToken ?: "", 1)
                viewModel.handleResultAndLoading(result) { vehicles ->
                    if (profile != null) {
                        // The vehicle flag is stored as the text "true" or "false"; a null or
                        // empty vehicle list gives "false". The profile is emitted only after the
                        // vehicle check succeeds.
                        viewModel.profileMutable.postValue(
                            profile.copy(isVehicleExist = (!vehicles.isNullOrEmpty()).toString())
                        )
                    }
                }
            }
        }
    }

    /**
     * Uses setValue, so it must run on the main thread. A null theme posts nothing.
     */
    private class ThematicCallback(private val viewModel: HomeScreenViewModel) : Function1<ThematicModel.Data?, Unit> {
        override fun invoke(thematic: ThematicModel.Data?) {
            if (thematic != null) {
                viewModel.thematicMutable.value = thematic
            }
        }
    }

    /**
     * Ignores the result and logs only the status.
     */
    class DeviceIdStatusLogger : Function2<Any?, String?, Unit> {
        override fun invoke(result: Any?, status: String?) {
            Logger.log("DeviceId status : $status")
        }

        companion object {
            /**
             * A single shared instance; the class holds no state.
             */
            val instance = DeviceIdStatusLogger()
        }
    }

    private class PopUpCallback(private val viewModel: HomeScreenViewModel) : Function1<PopUpModel?, Unit> {
        override fun invoke(popup: PopUpModel?) {
            if (popup != null) {
                // Uses setValue like ThematicCallback, so the same main-thread rule applies.
                viewModel.popUpMutable.value = popup
            }
        }
    }

    private class PopUpSevenDaysSuccessCallback(private val viewModel: HomeScreenViewModel) : Function1<List<PopUpSevenDayModel>?, Unit> {
        override fun invoke(popups: List<PopUpSevenDayModel>?) {
            viewModel.popUpSevenDaysMutable.postValue(Resource.Success(popups.orEmpty()))
        }
    }

    private class PopUpSevenDaysErrorCallback(private val viewModel: HomeScreenViewModel) : Function2<String, ApiResult<List<PopUpSevenDayModel>?>, Unit> {
        override fun invoke(error: String, result: ApiResult<List<PopUpSevenDayModel>?>) {
            // Failures here go to the pop-up LiveData itself, whereas warranty, CCS and loyalty
            // errors go to the error event.
            viewModel.popUpSevenDaysMutable.postValue(Resource.Failure(error))
        }
    }

    /**
     * A null pop-up posts nothing, leaving popUpSevenDayData at Loading.
     */
    private class SinglePopUpSuccessCallback(private val viewModel: HomeScreenViewModel) : Function1<PopUpSevenDayModel?, Unit> {
        override fun invoke(popup: PopUpSevenDayModel?) {
            popup?.let { viewModel.popUpSevenDayMutable.postValue(Resource.ResourceSuccess(it)) }
        }
    }

    private class SinglePopUpErrorCallback(private val viewModel: HomeScreenViewModel) : Function2<String, ApiResult<PopUpSevenDayModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<PopUpSevenDayModel?>) {
            viewModel.popUpSevenDayMutable.postValue(Resource.Failure(error))
        }
    }

    /**
     * A null CCS model posts nothing, so ccsData keeps its previous value.
     */
    private class CcsSuccessCallback(private val viewModel: HomeScreenViewModel) : Function1<CcsModel?, Unit> {
        override fun invoke(ccs: CcsModel?) {
            ccs?.let { viewModel.ccsMutable.postValue(Resource.ResourceSuccess(it)) }
        }
    }

    private class CcsErrorCallback(private val viewModel: HomeScreenViewModel) : Function2<String, ApiResult<CcsModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<CcsModel?>) {
            viewModel.errorEvent.postValue(ResultEvent.ErrorResource(error))
        }
    }

    /**
     * Turns loading off and posts the model rebuilt with the computed link in place of its own
     * link. It also posts that link on its own.
     */
    private class MiniLoyaltySuccessCallback(private val viewModel: HomeScreenViewModel) : Function1<MiniLoyaltyModel?, Unit> {
        override fun invoke(loyalty: MiniLoyaltyModel?) {
            if (loyalty != null) {
                val linkMiniLoyalty = miniLoyaltyLink(loyalty)
                viewModel.loadingMutable.postValue(false)
                viewModel.miniLoyaltyDirectMutable.postValue(MiniLoyaltyModel(loyalty.id, loyalty.type, loyalty.asset, linkMiniLoyalty))
                viewModel.miniLoyaltyLinkMutable.postValue(linkMiniLoyalty)
            }
        }
    }

    private class MiniLoyaltyErrorCallback(private val viewModel: HomeScreenViewModel) : Function2<String, ApiResult<MiniLoyaltyModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<MiniLoyaltyModel?>) {
            viewModel.errorEvent.postValue(ResultEvent.ErrorResource(error))
        }
    }

    /**
     * Posts two separate but identical rebuilt models: one to miniLoyaltyDirectData and one to
     * miniLoyaltyData.
     */
    private class MiniLoyaltyWalletCallback(private val viewModel: HomeScreenViewModel) : Function1<MiniLoyaltyModel?, Unit> {
        override fun invoke(loyalty: MiniLoyaltyModel?) {
            if (loyalty != null) {
                val linkMiniLoyalty = miniLoyaltyLink(loyalty)
                viewModel.loadingMutable.postValue(false)
                viewModel.miniLoyaltyDirectMutable.postValue(MiniLoyaltyModel(loyalty.id, loyalty.type, loyalty.asset, linkMiniLoyalty))
                viewModel.miniLoyaltyMutable.postValue(MiniLoyaltyModel(loyalty.id, loyalty.type, loyalty.asset, linkMiniLoyalty))
            }
        }
    }

    private class MiniLoyaltyWalletErrorCallback(private val viewModel: HomeScreenViewModel) : Function2<String, ApiResult<MiniLoyaltyModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<MiniLoyaltyModel?>) {
            viewModel.errorEvent.postValue(ResultEvent.ErrorResource(error))
        }
    }

    /**
     * Anonymous TypeToken subclasses keep the generic type at runtime, which Gson needs to parse
     * BaseDataModel<Any> and NotificationModel.
     */
    private class BaseDataTypeToken : TypeToken<BaseDataModel<Any>>()
    private class NotificationTypeToken : TypeToken<NotificationModel>()

    /**
     * A null list emits nothing. An empty list asks the user to create a vehicle. Any non-empty
     * list continues, even one that holds only null entries.
     */
    private class VehicleListCallback(private val viewModel: HomeScreenViewModel, private val link: String) : Function1<List<VehicleModel.Data?>?, Unit> {
        override fun invoke(vehicles: List<VehicleModel.Data?>?) {
            if (vehicles != null) {
                if (vehicles.isNotEmpty()) {
                    viewModel.loginEventMutable.value = NavigationEvent.ContinueOpenLink(link)
                } else {
                    viewModel.loginEventMutable.value = NavigationEvent.UserNeedCreateVehicle(link)
                }
            }
        }
    }

    /**
     * A null token posts nothing and leaves loadingData true.
     */
    private class CommunityTokenCallback(private val s: String, private val viewModel: HomeScreenViewModel) : Function1<CommunityTokenModel?, Unit> {
        override fun invoke(token: CommunityTokenModel?) {
            if (token != null) {
                // The path holds only the last segment of the requested link, e.g. "/thread".
                val finalLink = "https://community.example${s}?token=${token.token}"
                viewModel.loadingMutable.postValue(false)
                viewModel.linkMutable.postValue(finalLink)
            }
        }
    }

    private class CommunityTokenErrorCallback(private val viewModel: HomeScreenViewModel) : Function2<String, ApiResult<CommunityTokenModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<CommunityTokenModel?>) {
            viewModel.errorEvent.postValue(ResultEvent.ErrorResource(error))
        }
    }

    /**
     * A null menu leaves loadingData true.
     */
    private class MenuLoadCallback(private val viewModel: HomeScreenViewModel) : Function1<MenuModel?, Unit> {
        override fun invoke(menu: MenuModel?) {
            if (menu != null) {
                viewModel.menuMutable.postValue(menu)
                viewModel.loadingMutable.postValue(false)
            }
        }
    }

    /** Feeds the Result LiveData that the edit-menu screen observes; the loading flag is left alone. */
    private class MenuSuccessCallback(private val viewModel: HomeScreenViewModel) : Function1<MenuModel?, Unit> {
        override fun invoke(menu: MenuModel?) {
            if (menu != null) {
                viewModel.resultMutable.postValue(Result.Success(menu))
            }
        }
    }

    /**
     * The message is wrapped in Result.Error for the same observer that receives Result.Success.
     */
    private class MenuErrorCallback(private val viewModel: HomeScreenViewModel) : Function2<String, ApiResult<MenuModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<MenuModel?>) {
            viewModel.resultMutable.postValue(Result.Error(error))
        }
    }

    companion object {
        /** The mini-loyalty page on the API host's root, with the session token and the user type. */
        private fun miniLoyaltyLink(loyalty: MiniLoyaltyModel): String {
            // replace removes every "api/" in the base URL, so "host/api/" becomes "host/". A null
            // session token would appear as the text "null" in the query string.
            val baseApi = ApiConfig.getApiBaseUrl().replace("api/", "", false)
            return "${baseApi}mini-loyalty?token=${UserSession.sessionToken}&user_type=${loyalty.type}"
        }
    }
}
