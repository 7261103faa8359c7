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

class FeedsViewModel(
    private val repository: FeedsRepository,
) : ViewModelBase() {

    private val newsData = MutableLiveData<List<NewsModel.Data>>()
    private val infographicData = MutableLiveData<List<InfographicModel.Data>>()
    private val eventData = MutableLiveData<List<EventModel.Data>>()
    private val tipsData = MutableLiveData<List<TipsModel.Data>>()
    private val lifestyleData = MutableLiveData<List<LifestyleModel.Data>>()
    private val videoData = MutableLiveData<List<VideoModel.Data>>()
    private val detailFeeds = ArrayList<ItemDetailFeedsModel>()

    /**
     * This is the same list object as detailFeeds under a read-only type, so readers see later
     * additions without re-reading it.
     */
    val detailFeedList: List<ItemDetailFeedsModel> = detailFeeds

    val trafficData = MutableLiveData<List<TrafficModel.Data>>()
    /**
     * This is the same object as trafficData. It is not a source of feedItems, so traffic never
     * reaches feedItems or detailFeeds.
     */
    val trafficUpdates: MutableLiveData<List<TrafficModel.Data>> = trafficData

    private val feedData = MutableLiveData<FeedsModel.Data>()
    val feedDataLive: LiveData<FeedsModel.Data> = feedData

    private val tokenMissing = MutableLiveData<Boolean>()
    val tokenMissingLive : LiveData<Boolean> = tokenMissing

    private val loading = MutableLiveData<Boolean?>()
    val loadingLive : LiveData<Boolean?> = loading

    private val downloading = MutableLiveData<Boolean>()
    val downloadingLive: LiveData<Boolean> = downloading

    private val bannerData = MutableLiveData<BannerModel.Data>()
    val bannerDataLive : LiveData<BannerModel.Data> = bannerData

    private val fileData = MutableLiveData<File>()
    val fileDataLive : LiveData<File> = fileData

    /**
     * Each source replaces the whole feed with its own category's list, while detailFeeds keeps
     * growing: it is never cleared here, so it holds every item from every load in arrival order.
     */
    val feedItems = MediatorLiveData<List<ItemFeedModel>>().apply {
        addSource(newsData) { news ->
            if (news?.isEmpty() == true) {
                // These suspend functions use setValue, which LiveData allows only on the main
                // thread, so they must be called from it.
                loading.value = true
            }

            val items = news?.map {
                ItemFeedModel(
                    id = it.news_id,
                    imageUrl = it.photo,
                    title = it.title,
                    description = it.start_date
                )
            }
            items?.let { value = it }
            if (news != null) {
                detailFeeds.addAll(
                    news.map {
                        ItemDetailFeedsModel(
                            id = it.news_id,
                            poster = it.photo,
                            posters = it.photos,
                            title = it.title,
                            description = it.description,
                            date = it.start_date,
                            menu = "News",
                            liked = it.liked
                        )
                    }
                )
            }
        }

        addSource(eventData) { event ->
            if (event?.isEmpty() == true) {
                loading.value = true
            }

            val items = event?.map {
                ItemFeedModel(
                    id = it.event_id,
                    imageUrl = it.photo,
                    title = it.title,
                    description = it.start_date
                )
            }
            items?.let { value = it }
            if (event != null) {
                detailFeeds.addAll(
                    event.map {
                        ItemDetailFeedsModel(
                            id = it.event_id,
                            poster = it.photo,
                            posters = it.photos,
                            title = it.title,
                            description = it.description,
                            date = it.start_date,
                            menu = "Events",
                            liked = it.liked
                        )
                    }
                )
            }
        }

        addSource(tipsData) { tips ->
            if (tips?.isEmpty() == true) {
                loading.value = true
            }

            // The card image is the first of photos, while the detail below uses photo; an empty
            // or null photos list gives a null card image.
            val items = tips?.map {
                ItemFeedModel(
                    id = it.tips_id,
                    imageUrl = it.photos?.firstOrNull(),
                    title = it.title,
                    description = it.start_date
                )
            }
            items?.let { value = it }
            if (tips != null) {
                detailFeeds.addAll(
                    tips.map {
                        ItemDetailFeedsModel(
                            id = it.tips_id,
                            poster = it.photo,
                            posters = it.photos,
                            title = it.title,
                            description = it.description,
                            date = it.start_date,
                            menu = "Tips and Tricks",
                            liked = it.liked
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
                ItemFeedModel(
                    id = it.id,
                    imageUrl = it.image,
                    title = it.title,
                    description = it.start_date
                )
            }
            items?.let { value = it }
            if (lifestyle != null) {
                detailFeeds.addAll(
                    lifestyle.map {
                        ItemDetailFeedsModel(
                            id = it.id,
                            poster = it.image,
                            posters = null,
                            title = it.title,
                            description = it.description,
                            date = it.start_date,
                            menu = "Lifestyle",
                            liked = it.liked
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
                ItemFeedModel(
                    id = it.video_id,
                    imageUrl = it.photo,
                    title = it.title,
                    description = "",
                    youtubeVideoId = it.youtube_video_id
                )
            }
            items?.let { value = it }
            if (video != null) {
                detailFeeds.addAll(
                    video.map {
                        ItemDetailFeedsModel(
                            id = it.video_id,
                            poster = it.photo,
                            posters = null,
                            title = it.title,
                            description = it.description,
                            date = it.size,
                            url = it.url,
                            menu = "Videos",
                            youtubeVideoId = it.youtube_video_id
                        )
                    }
                )
            }
        }

        // Unlike the other sources, a null list here also sets loading to true, and an empty list
        // leaves the feed unchanged instead of clearing it.
        addSource(infographicData) { info ->
            if (info.isNullOrEmpty()) {
                loading.value = true
            } else {
                val itemsInfo = info.map {
                    ItemFeedModel(
                        id = it.id,
                        imageUrl = it.image,
                        title = it.title,
                        liked = it.likeStatus == 1
                    )
                }
                value = itemsInfo
                detailFeeds.addAll(
                    info.map {
                        ItemDetailFeedsModel(
                            id = it.id,
                            poster = it.image,
                            posters = null,
                            title = it.title,
                            menu = "Infographic",
                            liked = it.likeStatus == 1
                        )
                    }
                )
            }
        }
    }

    suspend fun loadData(
        tag: String?,
        pageSize: Int = 50,
        offset: Int = 0,
        search: String? = ""
    ) {
        // loading is reset before each fetch; the sources below set it to true again when a fetch
        // returns an empty list.
        loading.value = false
        // detailFeeds is empty only before any list has arrived, so the spinner shows only for the
        // first load and later pages load without it.
        if (detailFeeds.size == 0) {
            showLoading()
        }

        // The tag picks exactly one category per call. An unknown or null tag sends an error event
        // and fetches nothing.
        when (tag) {
            FeedsFragment.newsTag -> loadNews(pageSize, offset, search)
            FeedsFragment.eventTag -> loadEvents(pageSize, offset, search)
            FeedsFragment.tipsTag -> loadTips(pageSize, offset, search)
            FeedsFragment.lifeTag -> loadLifestyle(pageSize, offset, search)
            FeedsFragment.videoTag -> loadVideo(pageSize, offset, search)
            TrafficFragment.trafficTag -> loadTrafficUpdate(pageSize, offset, search)
            // Infographics take no paging or search; the whole list is fetched each time.
            FeedsFragment.infographicTag -> loadInfographic()
            else -> errorEvent.setValue(ResultEvent.ErrorResource("TAG not found"))
        }
        // This runs after every branch, including the unknown-tag error.
        hideLoading()
    }

    suspend fun loadDetailFeeds(
        id: String?,
        router: String?
    ){
        showLoading()

        // The current session token is read at call time and may be null.
        val result = repository.fetchFeedDetail(routerId = id, router, UserSession.instance.sessionToken)
        result.handleResultAndLoading(
            onSuccess = {
                if (it != null) {
                    feedData.value = it
                }
            }
        )
    }

    suspend fun loadDetailInfoGraphic(
        id: Int
    ){
        showLoading()
        val result = repository.fetchInfographics(
            sessionToken = UserSession.instance.sessionToken
        )

        result.handleResultAndLoading(
            onSuccess = {
                val info = it?.filter { info -> info.id == id }
                val data = info?.let {
                    FeedsModel.Data(
                        text = it.get(0).text,
                        image = it.get(0).image,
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
        val result = repository.fetchEvents(pageSize, offset, search)

        // Only success updates the event list; failures leave the last list and go to
        // handleResultState.
        if (result is ApiResult.Success) eventData.value = result.data

        result.handleResultState()
    }

    private suspend fun loadInfographic() {
        val result = repository.fetchInfographics(
            sessionToken = UserSession.instance.sessionToken
        )

        if (result is ApiResult.Success) {
            infographicData.value = result.data
        }

        result.handleResultState()
    }

    private suspend fun loadLifestyle(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchLifestyle(pageSize, offset, search)

        if (result is ApiResult.Success) lifestyleData.value = result.data

        result.handleResultState()
    }

    private suspend fun loadNews(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchNews(pageSize, offset, search)

        if (result is ApiResult.Success) newsData.value = result.data

        result.handleResultState()
    }

    private suspend fun loadTips(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchTips(pageSize, offset, search)

        if (result is ApiResult.Success) tipsData.value = result.data

        result.handleResultState()
    }

    private suspend fun loadTrafficUpdate(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchTrafficUpdates(pageSize, offset, search)

        if (result is ApiResult.Success) trafficData.value = result.data

        result.handleResultState()
    }

    private suspend fun loadVideo(
        pageSize: Int,
        offset: Int,
        search: String?
    ) {
        val result = repository.fetchVideos(pageSize, offset, search)
        if (result is ApiResult.Success) videoData.value = result.data

        result.handleResultState()
    }

    fun getBannerPromoById(id:Int){
        showLoading()
        // postValue is used because the code inside launch may run off the main thread.
        launch {
            val result = repository.fetchPromoById(UserSession.instance.sessionToken,id)

            logger.log("cek result banner")
            // Only a successful result with non-null data updates the banner; otherwise the
            // previous banner stays.
            if (result is ApiResult.Success)  result?.data?.let { bannerData.postValue(it) }

            // Loading is hidden before errors are handled, whatever the result type.
            hideLoading()

            result.handleResultState()
        }
    }

    suspend fun updateLikeStatus(id: String?, router: String?) {
        val sessionToken = UserSession.instance.sessionToken
        // Without a session token no request is sent; observers of tokenMissingLive are told
        // instead.
        if (sessionToken == null) {
            tokenMissing.value = true
            return
        }

        repository.fetchLike(id, router, sessionToken)
    }

    suspend fun fetchDetailById(id: Int) {
        val sessionToken = UserSession.instance.sessionToken
        // Same rule as updateLikeStatus: a missing token stops the request and raises
        // tokenMissing.
        if (sessionToken == null) {
            tokenMissing.value = true
            return
        }

        repository.fetchInfographicLike(id, sessionToken)
    }

    fun onProcessData(files: File?, data: FeedsModel.Data) {
        downloading.postValue(true)
        launch {
            withContext(Dispatchers.IO) {
                // The name is fixed, so every download goes to the same file in the given
                // directory.
                val filename = "infographics"
                logger.log( "FILENAME_$filename")
                val file = File(files, filename)
                // An already downloaded file is reused as it is
                if (file.exists().not()) {
                    try {
                        logger.log( "File not exist ${file.absolutePath}")
                        val logo = repository.downloadPdf(data.pdf.toString())
                        val inputStream =
                            BufferedInputStream(logo.byteStream())
                        val fileOutputStream = FileOutputStream(file)
                        inputStream.copyTo(fileOutputStream)
                        fileOutputStream.flush()
                        fileOutputStream.close()
                        inputStream.close()
                        logo.close()
                    } catch (e: Exception) {
                        // Any failure in download, stream copy or write is reported as one
                        // message; the user does not see the cause.
                        errorEvent.postValue(ResultEvent.ErrorResource("Data tidak tersedia"))
                    }
                }
                // This is posted even after a failed download, so observers get the file path
                // whether or not the write succeeded; downloading is cleared on both paths.
                fileData.postValue(file)
                downloading.postValue(false)
            }
        }
    }
}
