/*
 * Backs the home screen: each public method sends the session token to a repository, using an
 * empty string when there is none. It also passes callback objects that write the reply into a
 * private MutableLiveData, which the screen observes through a read-only LiveData view. Most
 * errors go to the shared eventFlow. Some calls switch the shared loading flag on themselves and
 * rely on their success or error callback to switch it off. Loading the profile chains a vehicle
 * fetch, and the community and mini-loyalty flows build links that embed a token. Callbacks that
 * assign .value must run on the main thread, while the rest use postValue and may run on any
 * thread.
 */
package unnamed

import android.app.Application
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.NewRelic
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.features.home.model.CcsModel
import id.co.sellara.mitsubishimotors.features.home.model.CommunityTokenModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuModel
import id.co.sellara.mitsubishimotors.features.home.model.MiniLoyaltyModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpSevenDayModel
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel
import id.co.sellara.mitsubishimotors.features.home.model.WelcomeNoteModel
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import kotlinx.coroutines.launch

/**
 * The three repositories are kept as private fields so the nested callback classes can reach them
 * through their viewModel reference, as UserProfileCallback does for the vehicle fetch.
 */
class HomeViewModel(
    app: Application,
    prefs: PreferenceProvider,
    private val vehicleRepository: VehicleRepository,
    private val userRepository: UserRepository,
    private val menuRepository: MenuRepository
) : BaseViewModel(app, prefs) {

    // ── MutableLiveData ──────────────────────────────────────────────────────

    private val welcomeNotesMutable: MutableLiveData<List<WelcomeNoteModel>> by lazy { MutableLiveData() }
    /**
     * Each public LiveData is the lazily created mutable object itself, typed as read-only. Every
     * post to the private field reaches its observers, while only this class and its nested
     * callbacks can write.
     */
    internal val welcomeNotesLiveData: LiveData<List<WelcomeNoteModel>> by lazy { welcomeNotesMutable }

    private val resultMutable: MutableLiveData<Result<MenuModel?>> by lazy { MutableLiveData() }
    /**
     * Receives Result.Success or Result.Error from MenuSuccessCallback and MenuErrorCallback; a
     * null menu posts nothing here.
     */
    internal val result: LiveData<Result<MenuModel?>> by lazy { resultMutable }

    private val miniLoyaltyLinkMutable: MutableLiveData<String?> by lazy { MutableLiveData() }
    /**
     * Only MiniLoyaltySuccessCallback posts here, so only getMiniLoyaltyDirect fills this with the
     * built mini-loyalty link.
     */
    internal val miniLoyaltyLink: LiveData<String?> by lazy { miniLoyaltyLinkMutable }

    private val miniLoyaltyMutable: MutableLiveData<MiniLoyaltyModel?> by lazy { MutableLiveData() }
    /**
     * Filled by MiniLoyaltyWalletCallback, the success path of getMiniLoyalty, with a rebuilt
     * model whose last field is the built link.
     */
    internal val miniLoyaltyData: LiveData<MiniLoyaltyModel?> by lazy { miniLoyaltyMutable }

    private val loginEventMutable: MutableLiveData<NavigationEvent> by lazy { MutableLiveData() }
    /**
     * Written with setValue by openLoginAndVehicleCommunity and VehicleListCallback, so those
     * writes need the main thread and reach active observers at once.
     */
    internal val loginEvent: LiveData<NavigationEvent> by lazy { loginEventMutable }

    private val linkMutable: MutableLiveData<String?> by lazy { MutableLiveData() }
    /**
     * Holds the last community link and also serves as the cache that makes getCommunityToken skip
     * the network once it is set.
     */
    internal val linkLiveData: LiveData<String?> by lazy { linkMutable }

    private val menuMutable: MutableLiveData<MenuModel?> by lazy { MutableLiveData() }
    internal val menuLiveData: LiveData<MenuModel?> by lazy { menuMutable }

    private val miniLoyaltyDirectMutable: MutableLiveData<MiniLoyaltyModel?> by lazy { MutableLiveData() }
    /**
     * Both mini-loyalty fetches post here, whichever of their success callbacks handles the reply.
     */
    internal val miniLoyaltyDirect: LiveData<MiniLoyaltyModel?> by lazy { miniLoyaltyDirectMutable }

    private val ccsMutable: MutableLiveData<ResourceState<CcsModel?>> by lazy { MutableLiveData() }
    /**
     * Gets ResourceSuccess from CcsSuccessCallback, even for a null body; CCS failures go to
     * eventFlow instead.
     */
    internal val ccsLiveData: LiveData<ResourceState<CcsModel?>> by lazy { ccsMutable }

    private val popUpMutable: MutableLiveData<PopUpModel?> by lazy { MutableLiveData() }
    internal val popUpLiveData: LiveData<PopUpModel?> by lazy { popUpMutable }

    private val popUpSevenDaysMutable: MutableLiveData<ResourceState<List<PopUpSevenDayModel?>?>> by lazy { MutableLiveData() }
    /**
     * List of seven-day pop-ups, wrapped as ResourceSuccess or Failure by the two PopUpSevenDays
     * callbacks.
     */
    internal val popUpSevenDaysLiveData: LiveData<ResourceState<List<PopUpSevenDayModel?>?>> by lazy { popUpSevenDaysMutable }

    private val popUpSevenDayMutable: MutableLiveData<ResourceState<PopUpSevenDayModel?>> by lazy { MutableLiveData() }
    /**
     * Single pop-up counterpart, written by SinglePopUpSuccessCallback and
     * SinglePopUpErrorCallback.
     */
    internal val popUpSevenDayLiveData: LiveData<ResourceState<PopUpSevenDayModel?>> by lazy { popUpSevenDayMutable }

    private val profileMutable: MutableLiveData<ProfileModel.Data?> by lazy { MutableLiveData() }
    /**
     * Profile as posted by UserProfileCallback after the vehicle check, with hasVehicle set to the
     * text true or false.
     */
    internal val profileLiveData: LiveData<ProfileModel.Data?> by lazy { profileMutable }

    private val warrantyMutable: MutableLiveData<ResourceState<List<WarrantyModel.DataWarranty?>?>> by lazy { MutableLiveData() }
    /**
     * Only WarrantySuccessCallback posts here; WarrantyErrorCallback reports to eventFlow, so this
     * holds no failure state from these callbacks.
     */
    internal val warrantyLiveData: LiveData<ResourceState<List<WarrantyModel.DataWarranty?>?>> by lazy { warrantyMutable }

    private val thematicMutable: MutableLiveData<ThematicModel.Data?> by lazy { MutableLiveData() }
    /**
     * Set with setValue by ThematicCallback for non-null replies only, so an earlier theme stays
     * in place when a null arrives.
     */
    internal val thematicLiveData: LiveData<ThematicModel.Data?> by lazy { thematicMutable }

    //    Profile

    internal fun getProfileData() {
        // This only starts the profile request. UserProfileCallback stores the profile in
        // UserSession, then runs the vehicle fetch that decides what profileLiveData receives.
        executeWithLoading {
            userRepository.fetchUserProfile(
                token = sessionToken ?: "",
                callback = UserProfileCallback(this)
            )
        }
    }


    //    Menu

    internal fun getHomeMenu() {
        // Loading is switched on here, and MenuLoadCallback or the error callback switches it
        // off again.
        postLoadingState(true)

        // The error lambda ignores its second argument and forwards only the message text to
        // eventFlow.
        executeWithLoading {
            menuRepository.fetchMenu(
                token = sessionToken ?: "",
                successCallback = MenuLoadCallback(this),
                errorCallback = { message, result ->
                    postLoadingState(false)
                    eventFlow.postValue(ResultEvent.ErrorResource(message))
                }
            )
        }
    }


    //    Warranty


    internal fun getWarranty() {
        // Success lands in warrantyLiveData, while errors surface as an ErrorResource on
        // eventFlow.
        executeWithLoading {
            vehicleRepository.fetchWarranty(
                token = sessionToken ?: "",
                successCallback = WarrantySuccessCallback(this),
                errorCallback = WarrantyErrorCallback(this)
            )
        }
    }


    //    CCS

    internal fun getCustomerSatisfaction() {
        // Same split as getWarranty: the CCS body goes to ccsLiveData and errors go to eventFlow.
        executeWithLoading {
            menuRepository.fetchCcs(
                token = sessionToken ?: "",
                successCallback = CcsSuccessCallback(this),
                errorCallback = CcsErrorCallback(this)
            )
        }
    }


    //    Mini Loyalty


    internal fun getMiniLoyalty() {
        // Loading is switched off by MiniLoyaltyWalletCallback when the reply is non-null, or by
        // MiniLoyaltyWalletErrorCallback.
        postLoadingState(true)
        executeWithLoading {
            menuRepository.fetchMiniLoyalty(
                token = sessionToken ?: "",
                successCallback = MiniLoyaltyWalletCallback(this),
                errorCallback = MiniLoyaltyWalletErrorCallback(this)
            )
        }
    }

    /**
     * Same request as getMiniLoyalty with other callbacks: here the link also goes to
     * miniLoyaltyLink, whereas getMiniLoyalty fills miniLoyaltyData.
     */
    internal fun getMiniLoyaltyDirect() {
        postLoadingState(true)
        executeWithLoading {
            menuRepository.fetchMiniLoyalty(
                token = sessionToken ?: "",
                successCallback = MiniLoyaltySuccessCallback(this),
                errorCallback = MiniLoyaltyErrorCallback(this)
            )
        }
    }


    //    Community



    internal fun openLoginAndVehicleCommunity(link: String?) {
        // Without a session token the vehicle list is never requested; the screen gets NeedLogin
        // carrying the link instead.
        if (!sessionToken.isNullOrEmpty()) {
            executeWithLoading {
                // With a token, VehicleListCallback picks between continuing to the link and
                // asking for a vehicle first. On error, the message and the result's message are
                // joined, so a message Timeout with no result message gives Timeout (null).
                vehicleRepository.fetchVehicles(
                    token = sessionToken ?: "",
                    successCallback = VehicleListCallback(this, link!!),
                    errorCallback = { message, result ->
                        loginEventMutable.value = ResultEvent.NavigationResource(
                            message = "$message (${result?.message ?: "null"})",
                            action = link
                        )
                    }
                )
            }
        } else {
            loginEventMutable.setValue(NavigationEvent.NeedLogin(link))
        }
    }


    /**
     * A community token is fetched only when no link is cached. The link argument is used just to
     * pick the path, so once a link exists, later calls re-emit that same link whatever they pass.
     */
    internal fun getCommunityToken(link: String?) {
        if (linkMutable.value == null) {
            postLoadingState(true)
            // Takes the URI path segments and falls back to splitting the text when there are
            // none. A link whose path is /forum/topic yields forum and topic, so the path passed
            // on is /topic. A null link gives null segments and an empty path.
            val pathSegments = link?.toUri()?.pathSegments.let { it.orEmpty().ifEmpty { link?.split("/.com/") } }
            executeWithLoading {
                userRepository.fetchCommunityToken(
                    token = sessionToken ?: "",
                    successCallback = CommunityTokenCallback(
                        path = if (pathSegments?.isNotEmpty() == true) "/${pathSegments.last()}" else "",
                        viewModel = this
                    ),
                    errorCallback = CommunityTokenErrorCallback(this)
                )
            }
        } else {
            // Re-emit the cached link so observers receive it again
            val currentLink = linkMutable.value
            // Clearing first makes observers see a null before the same link again, so they have
            // to ignore null; both writes use setValue and need the main thread.
            linkMutable.value = null
            linkMutable.value = currentLink
            LoggerFactory.d("Community token -> ${currentLink?.substringBefore("?token=")}")
        }
    }


    //    Thematic


    internal fun getThematic() {
        // ThematicCallback writes with setValue, so the repository has to invoke it on the main
        // thread.
        executeWithLoading {
            userRepository.fetchThematic(token = sessionToken ?: "", callback = ThematicCallback(this))
        }
    }

    // Inner classes

    internal class WelcomeNotesCallback(private val viewModel: HomeViewModel) : Function1<List<WelcomeNoteModel>?, Unit> {
        /**
         * Posts only a non-null, non-empty list; null or empty replies leave the previous notes in
         * place.
         */
        override fun invoke(welcomeNotes: List<WelcomeNoteModel>?) {
            if (welcomeNotes != null) {

                if (welcomeNotes.isNotEmpty()) {
                    viewModel.welcomeNotesMutable.postValue(welcomeNotes)
                }

            }
        }

    }

    internal class WarrantySuccessCallback(private val viewModel: HomeViewModel) : Function1<List<WarrantyModel.DataWarranty?>?, Unit> {
        override fun invoke(warranties: List<WarrantyModel.DataWarranty?>?) {
            // Wraps even a null list as ResourceSuccess, so observers must handle a success with
            // no data.
            viewModel.warrantyMutable.postValue(ResourceState.ResourceSuccess(warranties))
        }
    }

    internal class WarrantyErrorCallback(private val viewModel: HomeViewModel) : Function2<String, ApiResult<List<WarrantyModel.DataWarranty?>?>, Unit> {
        override fun invoke(message: String, result: ApiResult<List<WarrantyModel.DataWarranty?>?>) {
            // Only the message is forwarded; the ApiResult is not read.
            viewModel.eventFlow.postValue(ResultEvent.ErrorResource(message))
        }
    }

    private class UserProfileCallback(private val viewModel: HomeViewModel) : Function1<ProfileModel.Data?, Unit> {
        override fun invoke(profile: ProfileModel.Data?) {
            // UserSession is filled before the vehicle request. A null profile leaves userId as an
            // empty string and the other two fields null.
            UserSession.userId = profile?.user_id ?: ""
            UserSession.storedString = profile?.fullname
            UserSession.cachedData = profile

            // launch returns at once, so the NewRelic attributes below are set before the vehicle
            // reply arrives; the profile is posted only on the success path of
            // handleResultAndLoading.
            viewModel.viewModelScope.launch {
                val result = viewModel.vehicleRepository.fetchVehicles(sessionToken = UserSession.sessionToken ?: "")
                viewModel.handleResultAndLoading(
                    result = result,
                    onSuccess = { vehicles ->
                        if (profile != null) {
                            // An empty or null vehicle list gives hasVehicle false, and a list
                            // with one vehicle gives true; a null profile posts nothing.
                            val updated = if (vehicles.isNullOrEmpty()) {
                                profile.copy(hasVehicle = "false")
                            } else {
                                profile.copy(hasVehicle = "true")
                            }
                            viewModel.profileMutable.postValue(updated)
                        }
                    }
                )
            }

            // toString on a null name or email records the text null as the attribute value.
            NewRelic.setAttribute("userName", profile?.fullname.toString())
            NewRelic.setAttribute("userEmail", profile?.email.toString())
        }
    }

    private class ThematicCallback(private val viewModel: HomeViewModel) : Function1<ThematicModel.Data?, Unit> {
        override fun invoke(thematic: ThematicModel.Data?) {
            if (thematic != null) {
                // Uses setValue, so this callback must be invoked on the main thread.
                viewModel.thematicMutable.value = thematic
            }
        }
    }

    class DeviceIdStatusLogger : Function2<Any?, String?, Unit> {
        override fun invoke(result: Any?, status: String?) {
            // Logs only the status and ignores the result argument.
            LoggerFactory.log("DeviceId status : $status")
        }
    }

    private class PopUpCallback(private val viewModel: HomeViewModel) : Function1<PopUpModel?, Unit> {
        override fun invoke(popup: PopUpModel?) {
            if (popup != null) {
                // Null pop-ups are dropped, and setValue here needs the main thread.
                viewModel.popUpMutable.value = popup
            }
        }
    }

    private class PopUpSevenDaysSuccessCallback(private val viewModel: HomeViewModel) : Function2<List<PopUpSevenDayModel?>?, String?, Unit> {
        override fun invoke(popups: List<PopUpSevenDayModel?>?, shownDate: String?) {
            // The shownDate argument is not used; only the list is posted.
            viewModel.popUpSevenDaysMutable.postValue(ResourceState.ResourceSuccess(popups))
        }
    }

    private class PopUpSevenDaysErrorCallback(private val viewModel: HomeViewModel) : Function2<String, ApiResult<List<PopUpSevenDayModel?>?>, Unit> {
        override fun invoke(error: String, result: ApiResult<List<PopUpSevenDayModel?>?>) {
            // The failure goes to the same LiveData as success, unlike the warranty and CCS
            // errors, which go to eventFlow.
            viewModel.popUpSevenDaysMutable.postValue(ResourceState.Failure(error))
        }
    }

    private class SinglePopUpSuccessCallback(private val viewModel: HomeViewModel) : Function1<PopUpSevenDayModel?, Unit> {
        override fun invoke(popup: PopUpSevenDayModel?) {
            viewModel.popUpSevenDayMutable.postValue(ResourceState.ResourceSuccess(popup))
        }
    }

    private class SinglePopUpErrorCallback(private val viewModel: HomeViewModel) : Function2<String, ApiResult<PopUpSevenDayModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<PopUpSevenDayModel?>) {
            viewModel.popUpSevenDayMutable.postValue(ResourceState.Failure(error))
        }
    }

    private class CcsSuccessCallback(private val viewModel: HomeViewModel) : Function1<CcsModel?, Unit> {
        override fun invoke(ccs: CcsModel?) {
            viewModel.ccsMutable.postValue(ResourceState.ResourceSuccess(ccs))
        }
    }

    private class CcsErrorCallback(private val viewModel: HomeViewModel) : Function2<String, ApiResult<CcsModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<CcsModel?>) {
            viewModel.eventFlow.postValue(ResultEvent.ErrorResource(error))
        }
    }


    private class MiniLoyaltySuccessCallback(private val viewModel: HomeViewModel) : Function1<MiniLoyaltyModel?, Unit> {
        override fun invoke(loyalty: MiniLoyaltyModel?) {
            if (loyalty != null) {
                // Removes the api/ part of the base address (case-sensitive) so the mini-loyalty
                // path takes its place; the session token and the loyalty type are added as query
                // parameters.
                val baseApi = "https://mobileapp.example/api/".replace("api/", "", false)

                val linkMiniLoyalty = "${baseApi}mini-loyalty?token=${UserSession.sessionToken}&user_type=${loyalty.type}"

                // Logs only the text before ?token=, so the token value is left out of the log
                // line.
                LoggerFactory.d("Community token -> ${linkMiniLoyalty.substringBefore("?token=")}")

                // Loading is cleared only on this non-null branch; a null reply posts nothing at
                // all.
                viewModel.loadingMutable.postValue(false)
                // A new model is built from id, type and asset, with the built link as its last
                // field.
                viewModel.miniLoyaltyDirectMutable.postValue(MiniLoyaltyModel(loyalty.id, loyalty.type, loyalty.asset, linkMiniLoyalty))
                viewModel.miniLoyaltyLinkMutable.postValue(linkMiniLoyalty)
            }
        }
    }

    private class MiniLoyaltyErrorCallback(private val viewModel: HomeViewModel) : Function2<String, ApiResult<MiniLoyaltyModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<MiniLoyaltyModel?>) {
            // Clears loading before reporting, ending the loading state that getMiniLoyaltyDirect
            // switched on.
            viewModel.loadingMutable.postValue(false)
            viewModel.eventFlow.postValue(ResultEvent.ErrorResource(error))
        }
    }

    private class MiniLoyaltyWalletCallback(private val viewModel: HomeViewModel) : Function1<MiniLoyaltyModel?, Unit> {
        override fun invoke(loyalty: MiniLoyaltyModel?) {
            if (loyalty != null) {
                val baseApi = "https://mobileapp.example/api/".replace("api/", "", false)

                val linkMiniLoyalty = "${baseApi}mini-loyalty?token=${UserSession.sessionToken}&user_type=${loyalty.type}"

                LoggerFactory.d("Community token -> ${linkMiniLoyalty.substringBefore("?token=")}")

                viewModel.loadingMutable.postValue(false)
                viewModel.miniLoyaltyDirectMutable.postValue(MiniLoyaltyModel(loyalty.id, loyalty.type, loyalty.asset, linkMiniLoyalty))
                // Unlike MiniLoyaltySuccessCallback, this posts the rebuilt model to both
                // miniLoyaltyDirect and miniLoyaltyData and leaves miniLoyaltyLink untouched.
                viewModel.miniLoyaltyMutable.postValue(MiniLoyaltyModel(loyalty.id, loyalty.type, loyalty.asset, linkMiniLoyalty))
            }
        }
    }

    private class MiniLoyaltyWalletErrorCallback(private val viewModel: HomeViewModel) : Function2<String, ApiResult<MiniLoyaltyModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<MiniLoyaltyModel?>) {
            // Clears the loading state that getMiniLoyalty switched on, then reports the message.
            viewModel.loadingMutable.postValue(false)
            viewModel.eventFlow.postValue(ResultEvent.ErrorResource(message = error))
        }
    }

    /**
     * These TypeToken subclasses keep the full generic type at runtime so Gson can parse into
     * BaseDataModel with any payload, or into NotificationModel.
     */
    private class BaseDataTypeToken : TypeToken<BaseDataModel<out Any>>()
    private class NotificationTypeToken : TypeToken<NotificationModel>()

    private class VehicleListCallback(private val viewModel: HomeViewModel, private val link: String) : Function1<List<VehicleModel.Data?>?, Unit> {
        override fun invoke(vehicles: List<VehicleModel.Data?>?) {
            // A null list sends no event, an empty list asks for a vehicle to be created first,
            // and any other size continues to the link. It assigns .value, so it must run on the
            // main thread.
            if (vehicles != null) {
                if (vehicles.isNotEmpty()) {
                    viewModel.loginEventMutable.value = NavigationEvent.ContinueOpenLink(action = link)
                } else {
                    viewModel.loginEventMutable.value = NavigationEvent.NeedCreateVehicle(action = link)
                }
            }
        }
    }

    private class CommunityTokenCallback(private val path: String, private val viewModel: HomeViewModel) : Function1<CommunityTokenModel?, Unit> {
        override fun invoke(token: CommunityTokenModel?) {
            if (token != null) {
                // Path /topic and token abc give the community address followed by
                // /topic?token=abc; an empty path puts the query straight after the host.
                val finalLink = "https://community.example${path}?token=${token.token}"

                LoggerFactory.d("Community token -> ${finalLink.substringBefore("?token=")}")

                // Loading is cleared just before the link is posted to linkLiveData, where it is
                // also cached for getCommunityToken.
                viewModel.loadingMutable.postValue(false)
                viewModel.linkMutable.postValue(finalLink)
            }
        }
    }

    private class CommunityTokenErrorCallback(private val viewModel: HomeViewModel) : Function2<String, ApiResult<CommunityTokenModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<CommunityTokenModel?>) {
            viewModel.eventFlow.postValue(ResultEvent.ErrorResource(error))
        }
    }

    private class MenuLoadCallback(private val viewModel: HomeViewModel) : Function1<MenuModel?, Unit> {
        override fun invoke(menu: MenuModel?) {
            if (menu != null) {
                viewModel.menuMutable.postValue(menu)
            }
            // Loading is cleared even for a null menu, so this callback always ends the loading
            // state that getHomeMenu switched on.
            viewModel.loadingMutable.postValue(false)
        }
    }

    private class MenuSuccessCallback(private val viewModel: HomeViewModel) : Function1<MenuModel?, Unit> {
        override fun invoke(menu: MenuModel?) {
            if (menu != null) {
                // A null menu posts nothing and leaves result unchanged.
                viewModel.resultMutable.postValue(Result.Success(menu))
            }
        }
    }

    private class MenuErrorCallback(private val viewModel: HomeViewModel) : Function2<String, ApiResult<MenuModel?>, Unit> {
        override fun invoke(error: String, result: ApiResult<MenuModel?>) {
            // Only the message text is wrapped in Result.Error; the ApiResult is dropped.
            viewModel.resultMutable.postValue(Result.Error(error))
        }
    }
}
