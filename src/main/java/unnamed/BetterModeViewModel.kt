/*
 * Backs a screen that opens a community area and lists its home posts. Each request method raises
 * loadingState3, calls BetterModeRepository with a bearer header built from the cached session
 * token, and then publishes the result through LiveData. Failures are passed to errorEvent, and
 * the loading flag is cleared on both the success and the error path. The two community methods
 * first check the cached login state and emit a one-shot navigation event instead of calling the
 * repository when the user is logged out. openCommunityDetail makes two getCommunityToken calls in
 * sequence and combines their URLs.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.newrelic.agent.android.instrumentation.Instrumented
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.feednews.model.InfographicModel
import id.co.sellara.mitsubishimotors.features.feednews.model.LifestyleModel
import id.co.sellara.mitsubishimotors.features.feednews.model.NewsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.TipsModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.home.model.BetterModeDetailModel
import id.co.sellara.mitsubishimotors.features.home.model.BetterModeHomeModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpSevenDayModel
import id.co.sellara.mitsubishimotors.features.home.model.ResultUrlShortener
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel
import id.co.sellara.mitsubishimotors.features.home.model.WelcomeNoteModel
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import kotlinx.coroutines.launch

@Instrumented
class BetterModeViewModel(
    private val homeRepository : BetterModeRepository ,
    repository: FeedsRepository,
    notificationRepository: NotificationRepository,
    vehicleRepository: GetVehicleRepository,
    profileRepository: GetProfileRepository
) : BaseViewModel() {

    val notification = MutableLiveData<NotificationModel>()
    val profile = MutableLiveData<ProfileModel.Data>()
    val banners = MutableLiveData<List<BannerModel.Data>>()
    val bannerDetail = MutableLiveData<BannerModel.Data>()
    val news = MutableLiveData<List<NewsModel.Data>>()
    val infographics = MutableLiveData<List<InfographicModel.Data>>()
    val events = MutableLiveData<List<EventModel.Data>>()
    val tips = MutableLiveData<List<TipsModel.Data>>()
    val lifestyles = MutableLiveData<List<LifestyleModel.Data>>()
    val promoBanner = MutableLiveData<BannerModel.Data>()
    val thematic = MutableLiveData<ThematicModel.Data>()
    val popUp = MutableLiveData<PopUpModel>()
    /**
     * Kept private and exposed read-only through navigationEventsLive. It is set with value rather
     * than postValue, so the event is assigned directly inside the coroutine.
     */
    private val navigationEvents = SingleLiveEvent<BetterModeEvent>()
    val navigationEventsLive : LiveData<BetterModeEvent> = navigationEvents
    val loading = MutableLiveData<Boolean>()
    val refreshing = MutableLiveData<Boolean>()
    val snackbar = SingleLiveEvent<Boolean>()

    val welcomeNotes = MutableLiveData<List<WelcomeNoteModel>>()

    /**
     * Holds the irameUrl string from the token response, not a separate token value.
     */
    private val communityToken = MutableLiveData<String>()
    val communityTokenLive : LiveData<String> = communityToken

    /**
     * Carries two URLs: one from an empty-path token request and one from a token request for the
     * requested path.
     */
    private val communityDetail = MutableLiveData<BetterModeDetailModel>()
    val communityDetailLive : LiveData<BetterModeDetailModel> = communityDetail

    private val betterModeHome = MutableLiveData<List<BetterModeHomeModel>>()
    val betterModeHomeLive : LiveData<List<BetterModeHomeModel>> = betterModeHome

    //Loading State
    private val loadingState3 = MutableLiveData<Boolean>()
    /**
     * One flag shared by all three request methods, so when calls overlap, whichever finishes
     * first sets it back to false.
     */
    private val loadingStateLive : LiveData<Boolean> = loadingState3
    fun getLoadingStateLive(): LiveData<Boolean> = loadingStateLive

    // Controls

    val visible = MutableLiveData<Boolean>()

    val menu = MutableLiveData<MenuModel>()
    val placeholder = MutableLiveData<Any>()
    val urlShortenerResult = MutableLiveData<Resource<ResultUrlShortener>>()
    val popUpSevenDayList = MutableLiveData<Resource<List<PopUpSevenDayModel>>>()
    val popUpSevenDay = MutableLiveData<Resource<PopUpSevenDayModel>>()


    /**
     * Reads the CachePrefs singleton on every call rather than caching the answer in the view
     * model.
     */
    fun isLoggedIn() = CachePrefs.instance.isLoggedIn()


    /**
     * Each event carries the link the screen was trying to open so it can continue afterwards;
     * only UserNotLoggedIn is emitted in this class.
     */
    sealed class BetterModeEvent {
        data class UserNeedUpdateProfile(val link: String) : BetterModeEvent()
        data class UserNeedCreateVehicle(val link: String) : BetterModeEvent()
        data class UserNotLoggedIn(val link: String) : BetterModeEvent()
        data class ContinueOpenLink(val link: String) : BetterModeEvent()

    }

    /**
     * An empty path is forwarded as is to getCommunityToken. On success the returned URL goes to
     * communityTokenLive.
     */
    fun openCommunity(path:String = ""){
        loadingState3.postValue(true)

        launch {
            if(!isLoggedIn()){
                // The loading flag is cleared before the event is sent, so the screen is no longer
                // shown as busy when it reacts to the login prompt.
                loadingState3.postValue(false)
                navigationEvents.value = BetterModeEvent.UserNotLoggedIn(path)
            }else{
                // If the session token is null, the elvis operator turns the header into "Bearer "
                // followed by an empty string.
                val result = homeRepository.getCommunityToken("Bearer ${CachePrefs.instance.getSessionToken() ?: ""}", path)
                handleResult(result, {
                    it?.let { it ->
                        val url = "${it.irameUrl}"
                        Logger.debug("Community token received")
                        loadingState3.postValue(false)
                        communityToken.postValue(url)
                    }
                }, {msg,i->
                    errorEvent.postValue(ResultEvent.ErrorResource(msg))
                    loadingState3.postValue(false)
                })
            }
        }
    }

    fun openCommunityDetail(path: String) {
        loadingState3.postValue(true)
        launch {
            if(!isLoggedIn()){
                loadingState3.postValue(false)
                navigationEvents.value = BetterModeEvent.UserNotLoggedIn(path)
            }else{
                // The first request always uses an empty path, which yields the base community URL
                // later paired with the detail URL.
                val communityTokenPath = ""
                val resultToken = homeRepository.getCommunityToken("Bearer ${CachePrefs.instance.getSessionToken() ?: ""}", communityTokenPath)
                handleResult(resultToken, { tokenResponse ->
                    tokenResponse?.let { tokenModel ->
                        val communityToken = "${tokenModel.irameUrl}"
                        Logger.debug("Community token received")

                        // Step 2: Fetch community detail using the fetched token
                        launch {
                            // Same endpoint and header as the first call, but with the caller's
                            // path, giving the URL specific to that detail page.
                            val result = homeRepository.getCommunityToken("Bearer ${CachePrefs.instance.getSessionToken() ?: ""}", path)
                            handleResult(result, { communityResponse ->
                                communityResponse?.let { communityModel ->
                                    val urlDetail = "${communityModel.irameUrl}"
                                    Logger.debug("Community token received")

                                    loadingState3.postValue(false)
                                    // Send both communityToken and communityModel.irameUrl
                                    communityDetail.postValue(BetterModeDetailModel(communityToken, urlDetail))
                                }
                            }, { msg, i ->
                                errorEvent.postValue(ResultEvent.ErrorResource(msg))
                                loadingState3.postValue(false)
                            })
                        }
                    }
                }, { msg, i ->
                    errorEvent.postValue(ResultEvent.ErrorResource(msg))
                    loadingState3.postValue(false)
                })
            }
        }
    }

    /**
     * Unlike the community methods, this one does not check login state before calling the
     * repository.
     */
    fun getBatterModeHome(path: String = ""){
        loadingState3.postValue(true)

        launch {
            // There is no ?: fallback here, so a null session token is interpolated as the text
            // "null" in the header.
            val result = homeRepository.getBetterModeHome("Bearer ${CachePrefs.instance.getSessionToken()}")
            handleResult(result,{
                it?.let { it ->
                    loadingState3.postValue(false)
                    // Only the posts list of the response is published; the other fields of the
                    // response object are not stored.
                    val homeResult = it.posts
                    Logger.log("cek post home = %s", homeResult)
                    betterModeHome.postValue(homeResult)
                }
            },{ msg,i->
                errorEvent.postValue(ResultEvent.ErrorResource(msg))
                loadingState3.postValue(false)
            })
        }
    }
}
