/*
 * Loads feed categories (news, events, tips, lifestyle, videos, infographics and traffic) from
 * FeedsRepository and exposes them to screens as LiveData. loadData picks one loader by tag. On
 * success, that loader writes the category's raw list and then passes the result to
 * handleResultState. feedItems turns whichever category list changed into summary rows and appends
 * matching detail rows to detailFeeds. Detail, like and banner calls read the session token from
 * UserSession and publish into feedData, tokenMissing or bannerData, while onProcessData caches an
 * infographic PDF on disk and reports it through fileDataLive.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.feednews.model.FeedsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.InfographicModel
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemDetailFeedsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemFeedModel
import id.co.sellara.mitsubishimotors.features.feednews.model.LifestyleModel
import id.co.sellara.mitsubishimotors.features.feednews.model.NewsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.TipsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.TrafficModel
import id.co.sellara.mitsubishimotors.features.feednews.model.VideoModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Spinner, error and offline reporting go through showLoading, hideLoading, handleResultState,
 * errorEvent, loadingStateData and noInternetEventData, which come from ViewModelBase.
 */
class FeedsViewModel(
    private val repository: FeedsRepository,
) : ViewModelBase() {

    /**
     * These raw category lists are written only by the loaders below, and only on
     * ApiResult.Success; each write fires the matching source in feedItems.
     */
    private val newsData = MutableLiveData<List<NewsModel.Data>>()
    private val infographicData = MutableLiveData<List<InfographicModel.Data>>()
    private val eventData = MutableLiveData<List<EventModel.Data>>()
    private val tipsData = MutableLiveData<List<TipsModel.Data>>()
    private val lifestyleData = MutableLiveData<List<LifestyleModel.Data>>()
    private val videoData = MutableLiveData<List<VideoModel.Data>>()
    /**
     * Detail rows pile up across every category update, and nothing in this class clears them, so
     * repeated loads append rather than replace. Once it holds any row, loadData stops showing the
     * spinner.
     */
    private val detailFeeds = ArrayList<ItemDetailFeedsModel>()

    /**
     * This is a read-only view of the same ArrayList, so rows added later show through it without
     * reassignment.
     */
    val detailFeedList: List<ItemDetailFeedsModel> = detailFeeds

    /**
     * Traffic bypasses feedItems: loadTrafficUpdate writes here directly, and trafficUpdates and
     * getTrafficData hand out this same object.
     */
    val trafficData = MutableLiveData<List<TrafficModel.Data>>()
    val trafficUpdates: MutableLiveData<List<TrafficModel.Data>> = trafficData

    private val feedData = MutableLiveData<FeedsModel.Data>()
    val feedDataLive: LiveData<FeedsModel.Data> = feedData

    /**
     * Set to true when a like request is skipped for lack of a session token; nothing here sets it
     * back.
     */
    private val tokenMissing = MutableLiveData<Boolean>()
    val tokenMissingLive : LiveData<Boolean> = tokenMissing

    /**
     * Goes true when a feedItems source receives an empty list (infographics also on null), and
     * back to false at the start of each loadData call. It is nullable, so it starts with no
     * value.
     */
    private val loading = MutableLiveData<Boolean?>()
    val loadingLive : LiveData<Boolean?> = loading

    private val downloading = MutableLiveData<Boolean>()
    val downloadingLive: LiveData<Boolean> = downloading

    private val bannerData = MutableLiveData<BannerModel.Data>()
    val bannerDataLive : LiveData<BannerModel.Data> = bannerData

    private val fileData = MutableLiveData<File>()
    val fileDataLive : LiveData<File> = fileData

    /**
     * Merges the category lists into one stream of summary rows, where whichever source fires last
     * replaces the whole value instead of adding to it. Each handler also appends detail rows with
     * a fixed category label. Example: 3 news items then 2 events leave feedItems holding 2 rows
     * and detailFeeds 5. MediatorLiveData observes its sources only while feedItems has an active
     * observer, so detailFeeds grows only then.
     */
    val feedItems = MediatorLiveData<List<ItemFeedModel>>().apply {
        addSource(newsData) { news ->
            if (news?.isEmpty() == true) {
                // An empty page is flagged through loading, yet the empty list still replaces
                // value below.
                loading.value = true
            }

            val items = news?.map {
                ItemFeedModel(
                    id = it.news_id,
                    photo = it.photo,
                    title = it.title,
                    date = it.start_date
                )
            }
            // A null list leaves the previous value in place; a non-null one, even empty, replaces
            // it.
            items?.let { value = it }
            if (news != null) {
                detailFeeds.addAll(
                    news.map {
                        ItemDetailFeedsModel(
                            id = it.news_id,
                            photo = it.photo,
                            photos = it.photos,
                            title = it.title,
                            description = it.description,
                            date = it.start_date,
                            category = "News",
                            like = it.liked
                        )
                    }
                )
            }
        }

        addSource(eventData) { event ->
            if (event?.isEmpty() == true) {
                loading.value = true
            }

            // Events map like news, with event_id as the row id and the label "Events".
            val items = event?.map {
                ItemFeedModel(
                    id = it.event_id,
                    photo = it.photo,
                    title = it.title,
                    date = it.start_date
                )
            }
            items?.let { value = it }
            if (event != null) {
                detailFeeds.addAll(
                    event.map {
                        ItemDetailFeedsModel(
                            id = it.event_id,
                            photo = it.photo,
                            photos = it.photos,
                            title = it.title,
                            description = it.description,
                            date = it.start_date,
                            category = "Events",
                            like = it.liked
                        )
                    }
                )
            }
        }

        addSource(tipsData) { tips ->
            if (tips?.isEmpty() == true) {
                loading.value = true
            }

            val items = tips?.map {
                ItemFeedModel(
                    id = it.tips_id,
                    photo = it.photos?.firstOrNull(),
                    title = it.title,
                    date = it.start_date
                )
            }
            items?.let { value = it }
            if (tips != null) {
                detailFeeds.addAll(
                    tips.map {
                        ItemDetailFeedsModel(
                            id = it.tips_id,
                            photo = it.photo,
                            photos = it.photos,
                            title = it.title,
                            description = it.description,
                            date = it.start_date,
                            category = "Tips and Tricks",
                            like = it.liked
                        )
                    }
                )
            }
        }

        addSource(lifestyleData) { lifestyle ->
            if (lifestyle?.isEmpty() == true) {
                loading.value = true
            }

            val items = lifestyle?.map {
                // Lifestyle items have no photo list, so image fills both rows and photos is null.
                ItemFeedModel(
                    id = it.id,
                    photo = it.image,
                    title = it.title,
                    date = it.start_date
                )
            }
            items?.let { value = it }
            if (lifestyle != null) {
                detailFeeds.addAll(
                    lifestyle.map {
                        ItemDetailFeedsModel(
                            id = it.id,
                            photo = it.image,
                            photos = null,
                            title = it.title,
                            description = it.description,
                            date = it.start_date,
                            category = "Lifestyle",
                            like = it.liked
                        )
                    }
                )
            }

        }

        addSource(videoData) { video ->
            if (video?.isEmpty() == true) {
                loading.value = true
            }

            val items = video?.map {
                // Video rows carry an empty date and pass youtube_video_id through data.
                ItemFeedModel(
                    id = it.video_id,
                    photo = it.photo,
                    title = it.title,
                    date = "",
                    data = it.youtube_video_id
                )
            }
            items?.let { value = it }
            if (video != null) {
                detailFeeds.addAll(
                    video.map {
                        // For videos, the detail date holds the size field, url is set, and like
                        // is left out.
                        ItemDetailFeedsModel(
                            id = it.video_id,
                            photo = it.photo,
                            photos = null,
                            title = it.title,
                            description = it.description,
                            date = it.size,
                            url = it.url,
                            category = "Videos",
                            data = it.youtube_video_id
                        )
                    }
                )
            }
        }

        // Unlike the other sources, null or empty leaves value and detailFeeds untouched instead
        // of publishing an empty list.
        addSource(infographicData) { info ->
            if (info.isNullOrEmpty()) {
                loading.value = true
            } else {
                val itemsInfo = info.map {
                    // Only likeStatus 1 counts as liked; 0 or any other number does not.
                    ItemFeedModel(
                        id = it.id,
                        photo = it.image,
                        title = it.title,
                        like = it.likeStatus == 1
                    )
                }
                value = itemsInfo
                detailFeeds.addAll(
                    info.map {
                        ItemDetailFeedsModel(
                            id = it.id,
                            photo = it.image,
                            photos = null,
                            title = it.title,
                            category = "Infographic",
                            like = it.likeStatus == 1
                        )
                    }
                )
            }
        }
    }

    /**
     * Fetches one page of the category named by tag. pageSize and offset reach the repository
     * unchanged, a null search becomes an empty string, and infographics ignore all three.
     * Example: loadData(NEWS_KEY, 50, 100) calls fetchNews(50, 100, "").
     */
    suspend fun loadData(
        tag: String?,
        pageSize: Int = 50,
        offset: Int = 0,
        search: String? = ""
    ) {
        loading.value = false
        // The spinner shows only while detailFeeds is empty. An infographic load with no rows adds
        // nothing, so the next call shows it again.
        if (detailFeeds.size == 0) {
            showLoading()
        }

        when (tag) {
            FeedsFragment.NEWS_KEY -> loadNews(pageSize, offset, search)
            FeedsFragment.EVENT_KEY -> loadEvents(pageSize, offset, search)
            FeedsFragment.TIPS_KEY -> loadTips(pageSize, offset, search)
            FeedsFragment.LIFE_KEY -> loadLifestyle(pageSize, offset, search)
            FeedsFragment.VIDEO_KEY -> loadVideo(pageSize, offset, search)
            FeedsTrafficFragment.TAG -> loadTrafficUpdate(pageSize, offset, search)
            // An unknown tag makes no request and posts an error event through the else branch.
            FeedsFragment.INFOGRAPHIC_KEY -> loadInfographic()
            else -> errorEvent.setValue(ResultEvent.ErrorResource("TAG not found"))
        }
        // hideLoading runs once the loader returns, whatever its result, and also when showLoading
        // was skipped.
        hideLoading()
    }

    /** The traffic screen's list, progress, offline image and load, by the names it uses. */
    fun getTrafficData(): LiveData<List<TrafficModel.Data>> = trafficData

    val progressLive: LiveData<Boolean> get() = loadingStateData

    val imageLive: LiveData<Boolean> get() = noInternetEventData

    /**
     * Uses loadData's defaults: 50 items from offset 0 with an empty search.
     */
    suspend fun fetchTraffic(tag: String?) = loadData(tag)

    /**
     * Fetches one item's detail. Null id, router or token become empty strings instead of stopping
     * the call, and a null payload leaves feedData unchanged.
     */
    suspend fun loadDetailFeeds(
        id: String?,
        router: String?
    ){
        showLoading()

        val result = repository.fetchFeedDetail(router.orEmpty(), id.orEmpty(), UserSession.instance.sessionToken.orEmpty())
        result.handleResultAndLoading(
            result = {
                if (it != null) {
                    feedData.value = it
                }
            }
        )
    }

    /**
     * No single-item call is made here. The full infographic list is fetched, filtered by id, and
     * only the first match is mapped. Example: with ids 4, 7, 7, id 7 maps the first 7; id 9
     * matches nothing, info is null, and feedData keeps its old value.
     */
    suspend fun loadDetailInfoGraphic(
        id: Int
    ){
        showLoading()
        val result = repository.fetchInfographics(
            UserSession.instance.sessionToken.orEmpty()
        )

        result.handleResultAndLoading(
            result = {
                val info = it?.filter { info -> info.id == id }?.takeIf { list -> list.isNotEmpty() }
                val data = info?.let {
                    FeedsModel.Data(
                        description = it.get(0).text,
                        photo = it.get(0).image,
                        title = it.get(0).title,
                        liked = it.get(0).likeStatus == 1,
                        pdf = it.get(0).pdf
                    )
                }
                if (data != null) {
                    feedData.value = data
                }
            }
        )
    }

    private suspend fun loadEvents(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchEvents(pageSize, offset, search.orEmpty())

        // On success the list drives feedItems through eventData; every result then reaches
        // handleResultState. setValue must run on the main thread, so loadData's caller must be on
        // it.
        if (result is ApiResult.Success) eventData.value = result.data

        handleResultState(result)
    }

    /**
     * Infographics send the session token and take no paging or search.
     */
    private suspend fun loadInfographic() {
        val result = repository.fetchInfographics(
            UserSession.instance.sessionToken.orEmpty()
        )

        if (result is ApiResult.Success) {
            infographicData.value = result.data
        }

        handleResultState(result)
    }

    private suspend fun loadLifestyle(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchLifestyle(pageSize, offset, search.orEmpty())

        if (result is ApiResult.Success) lifestyleData.value = result.data

        handleResultState(result)
    }

    private suspend fun loadNews(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchNews(pageSize, offset, search.orEmpty())

        if (result is ApiResult.Success) newsData.value = result.data

        handleResultState(result)
    }

    private suspend fun loadTips(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchTips(pageSize, offset, search.orEmpty())

        if (result is ApiResult.Success) tipsData.value = result.data

        handleResultState(result)
    }

    private suspend fun loadTrafficUpdate(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchTrafficUpdates(pageSize, offset, search.orEmpty())

        // Traffic results go straight to trafficData, not through feedItems.
        if (result is ApiResult.Success) trafficData.value = result.data

        handleResultState(result)
    }

    private suspend fun loadVideo(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchVideos(pageSize, offset, search.orEmpty())
        if (result is ApiResult.Success) videoData.value = result.data

        handleResultState(result)
    }

    /**
     * Returns at once, with the request running in its own coroutine. postValue lets that
     * coroutine publish from whichever thread it runs on.
     */
    fun getBannerPromoById(id:Int){
        showLoading()
        launch {
            val result = repository.fetchPromoById(UserSession.instance.sessionToken.orEmpty(),id)

            Logger.log("cek result banner")
            // Only a non-null payload from a success is posted; hideLoading then runs before
            // handleResultState.
            if (result is ApiResult.Success)  result?.data?.let { bannerData.postValue(it) }

            hideLoading()

            handleResultState(result)
        }
    }

    /**
     * Without a token this flags tokenMissing and sends nothing. Null id or router become empty
     * strings, and the repository's result is not read, so no success or failure is reported.
     */
    suspend fun updateLikeStatus(id: String?, router: String?) {
        val sessionToken = UserSession.instance.sessionToken
        if (sessionToken == null) {
            tokenMissing.value = true
            return
        }

        repository.fetchLike(id.orEmpty(), router.orEmpty(), sessionToken)
    }

    /**
     * Uses the same token check as updateLikeStatus, then sends fetchInfographicLike for id;
     * feedData is not touched.
     */
    suspend fun fetchDetailById(id: Int) {
        val sessionToken = UserSession.instance.sessionToken
        if (sessionToken == null) {
            tokenMissing.value = true
            return
        }

        repository.fetchInfographicLike(id, sessionToken)
    }

    /**
     * Downloads data.pdf into files once and publishes the resulting file. The work runs on
     * Dispatchers.IO, which is why every LiveData write here uses postValue.
     */
    fun onProcessData(files: File?, data: FeedsModel.Data) {
        downloading.postValue(true)
        launch {
            withContext(Dispatchers.IO) {
                // The name follows the PDF's address, so each infographic keeps its own file in
                // the given directory.
                val filename = "infographics_${data.pdf.hashCode()}"
                // hashCode may be negative, so a hash of -42 yields infographics_-42.
                Logger.log( "FILENAME_$filename")
                // When files is null, java.io.File treats this like File(filename), relative to
                // the working directory.
                val file = File(files, filename)
                // An already downloaded file is reused as it is
                if (file.exists().not()) {
                    try {
                        Logger.log( "File not exist ${file.absolutePath}")
                        // use closes the response body whether copying finishes or throws.
                        val logo = repository.downloadPdf(data.pdf.toString())
                        logo.use {
                            BufferedInputStream(logo.byteStream()).use { inputStream ->
                                FileOutputStream(file).use { fileOutputStream ->
                                    inputStream.copyTo(fileOutputStream)
                                    fileOutputStream.flush()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while fetching or writing deletes the partial file, so the
                        // existence check above downloads again next time instead of reusing a
                        // truncated copy.
                        file.delete()
                        errorEvent.postValue(ResultEvent.ErrorResource("Data tidak tersedia"))
                    }
                }
                // This is posted only when the file exists; downloading is cleared on both paths.
                if (file.exists()) fileData.postValue(file)
                downloading.postValue(false)
            }
        }
    }
}
