/*
 * Drives a chat screen where the user talks to a bot room. startChat sends the cached profile
 * values to the repository to start a chat, and the returned room id goes to openRoom. openRoom
 * loads the room into chatRoom, subscribes to its realtime events and calls loadChatHistory, which
 * publishes the history or greets the bot if the history is empty. sendMessage builds a comment of
 * the chosen type for chatRoom, sends it and reloads the history. Button and carousel payloads
 * either raise one-shot LiveData flags, fetch detail data, or are sent back to the room as
 * postback messages.
 */
package unnamed

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import com.qiscus.sdk.chat.core.data.model.QiscusLocation
import com.qiscus.sdk.chat.core.data.remote.QiscusApi
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class ChatBotRoomViewModel(
    private val repository: ChatBotRepository,
) : BaseViewModel() {

    /**
     * Set to true when the room fetch or chat start fails; nothing here sets it back to false.
     */
    private val _errorState = MutableLiveData<Boolean>()
    val errorState: LiveData<Boolean> = _errorState
    private val _sendingStatus = MutableLiveData<Boolean>()
    val sendingStatus: LiveData<Boolean> = _sendingStatus
    /**
     * Receives a copy of the history only when at least one message came back; an empty history
     * leaves the previous value in place.
     */
    private val _comments = MutableLiveData<List<QiscusComment>?>()
    val comments: LiveData<List<QiscusComment>?> = _comments
    private val _carData = MutableLiveData<CarModel.Data>()
    val carData: LiveData<CarModel.Data> = _carData
    private val _bannerData = MutableLiveData<BannerModel.Data>()
    val bannerData: LiveData<BannerModel.Data> = _bannerData
    private val _eventData = MutableLiveData<EventModel.Data>()
    val eventData: LiveData<EventModel.Data> = _eventData

    private val _carouselValue = MutableLiveData<String>()
    val carouselValue: LiveData<String> = _carouselValue

    /**
     * This flag and the next three are only ever posted as true, by handleIncomingPayload;
     * resetting them is left to the observer.
     */
    private val _dealerSearch = MutableLiveData<Boolean>()
    val dealerSearch: LiveData<Boolean> = _dealerSearch

    private val _serviceBooking = MutableLiveData<Boolean>()
    val serviceBooking: LiveData<Boolean> = _serviceBooking

    private val _testDrive = MutableLiveData<Boolean>()
    val testDrive: LiveData<Boolean> = _testDrive

    private val _realEmergency = MutableLiveData<Boolean>()
    val realEmergency: LiveData<Boolean> = _realEmergency

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    /**
     * The same value is the text of the greeting message and the key filterOutBotMessages uses to
     * drop messages.
     */
    val botId = PrefKeys.getInitialPathPrefix()

    init {
        PrefKeys.getRestartKey()
    }

    /**
     * Stays null until openRoom succeeds. While it is null, loadChatHistory does nothing and
     * sendMessage builds comments for room id 0.
     */
    var chatRoom: QiscusChatRoom? = null

    /**
     * Remembers the last room whose empty history triggered a greeting, so repeated empty loads of
     * that room do not greet again.
     */
    private var greetedRoomId: Long? = null

    /**
     * A missing session or field gives an empty name, phone or email, while address and birthdate
     * turn into the text "null".
     */
    private val profile get() = UserSession.instance.cachedData as ProfileModel.Data?
    val userFullName = profile?.fullname?.toString().orEmpty()
    /**
     * These values are read once, when the view model is built, so later profile changes are not
     * seen. A stored phone of "123" becomes "+123", and an empty phone stays empty.
     */
    val userPhone = profile?.phone?.toString().orEmpty().let { if (it.isEmpty()) it else "+$it" }
    val userEmail = profile?.email?.toString().orEmpty()
    val userAddress = profile?.address.toString()
    val userBirthdate = profile?.birthdate.toString()

    /* check if profile is completed or not:
     */
    fun isProfileComplete(): Boolean {
        // Address and birthdate are not checked. The "+" prefix is only added to a non-empty
        // phone, so the phone check has the same result as checking the raw value.
        return userEmail.isNotEmpty() && userPhone.isNotEmpty() && userFullName.isNotEmpty()
    }

    /**
     * Clears the SDK user and data store and unsubscribes from the current room's events; the
     * chatRoom field itself keeps its value.
     */
    fun clearChatHistory() {
        com.qiscus.sdk.chat.core.QiscusCore.clearUser()
        com.qiscus.sdk.chat.core.QiscusCore.getDataStore().clear()
        com.qiscus.sdk.chat.core.data.remote.QiscusPusherApi.getInstance().unsubscribeChatRoom(chatRoom)
    }

    /* Open room and load chat history
     */
    fun openRoom(roomId: RoomIdPayload) {
        roomId.roomId?.toLong()?.let {
            QiscusApi.getInstance().getChatRoom(it)
                .observeOn(UiSchedulerProvider.ui())
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ room: QiscusChatRoom ->
                    this.chatRoom = room
                    // Subscribing before the history load means new events for this room are
                    // received while the history is being fetched.
                    com.qiscus.sdk.chat.core.data.remote.QiscusPusherApi.getInstance().subscribeChatRoom(room)
                    loadChatHistory()
                }) { t: Throwable ->
                    Logger.error(t)
                    _errorState.postValue(true)
                }
        }
    }

    fun sendMessage(
        message: String? = null,
        uri: Uri? = null,
        messageType: MessageType,
        extras: JSONObject? = null,
        location: QiscusLocation? = null
    ) {
        // On failure the loading flag is cleared at once. On success it is cleared 1.5 s later,
        // after the history has been reloaded.
        _loading.postValue(true)
        val textMessage = when (messageType) {
            MessageType.FileType2 -> {
                // The attachment uses a name derived from the URI text and an empty caption.
                val fileName = uri.toString().getFileName()
                JSONObject().apply {
                    put("url", uri.toString())
                    put("caption", "") // Set the default caption value
                    put("file_name", "") // Set the default filename value or pass the actual filename
                }
                QiscusComment.generateFileAttachmentMessage(
                    chatRoom?.id ?: 0L,
                    uri.toString(),
                    "",
                    fileName
                )
            }

            // The extras are sent as text, so null extras are sent as the string "null".
            MessageType.PostbackType -> QiscusComment.generatePostBackMessage(
                chatRoom?.id ?: 0L,
                message,
                extras.toString()
            )

            MessageType.LocationType -> QiscusComment.generateLocationMessage(
                chatRoom?.id ?: 0L,
                location
            )

            MessageType.TextType -> QiscusComment.generateMessage(
                chatRoom?.id ?: 0L,
                message
            )
        }
        QiscusApi.getInstance().sendMessage(
            textMessage,
        ).observeOn(UiSchedulerProvider.ui())
            .subscribeOn(SchedulerProvider.io())
            .subscribe({
                // Waits 500 ms before reloading so the sent message is more likely to be in the
                // history, then waits another second before the loading indicator is hidden.
                _sendingStatus.postValue(true)
                launch {
                    delay(500)
                    Logger.debug("cek history 1")
                    loadChatHistory()
                    delay(1000)
                    _loading.postValue(false)
                }
            },{ t: Throwable ->
                Logger.error(t)
                _sendingStatus.postValue(false)
                _loading.postValue(false)
            }
            )
    }

    /**
     * Keeps the order of the input and drops every message whose text equals botId, ignoring case.
     * For example, with botId "abc", a message "ABC" is removed.
     */
    fun filterOutBotMessages(dataList: List<QiscusComment>): List<QiscusComment> {
        val filteredList = mutableListOf<QiscusComment>()
        for (data in dataList) {
            if (!data.message.equals(botId, ignoreCase = true)) {
                filteredList.add(data)
            }
        }
        return filteredList
    }

    fun loadChatHistory() {
        // A new list on each call keeps overlapping reloads from mixing their results.
        val messageList: MutableList<QiscusComment> = ArrayList()
        messageList.clear()

        chatRoom?.let {
            // Asks for up to 100 earlier messages of the current room. They arrive one at a time,
            // and the completion block below decides what to publish.
            QiscusApi.getInstance().getPreviousMessagesById(
                it.id,
                100
            ).observeOn(UiSchedulerProvider.ui())
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ messages: QiscusComment? ->
                    if (messages != null)
                    messageList.add(messages)
                }, { throwable: Throwable? -> Logger.error(throwable) }
                ) {
                    // Nothing came back yet: greet the bot, then reload the history
                    if (messageList.isEmpty()){
                        // A later empty load of an already greeted room stops here without posting
                        // anything.
                        if (greetedRoomId == it.id) return@subscribe
                        greetedRoomId = it.id
                        // An empty history triggers a greeting. The first reload may run before
                        // the greeting is stored, so a second reload follows 500 ms later. Each
                        // room is greeted only once.
                        launch {
                            // sendBotGreeting goes through sendMessage, which starts its own
                            // reload after it succeeds, so the history can be loaded several times
                            // after a greeting.
                            sendBotGreeting()
                            loadChatHistory()
                            delay(500)
                            loadChatHistory()
                        }
                    }else {
                        // A copy is posted so that later changes to the local list cannot reach
                        // observers.
                        _comments.postValue(messageList.toList())
                    }
                }
        }
    }

    /**
     * The greeting is a plain text message whose body is botId, and it toggles the loading flag
     * like any other send.
     */
    private fun sendBotGreeting() {
        sendMessage(
            messageType = MessageType.TextType,
            message = botId,
        )
    }

    /**
     * Uses the profile values captured at construction. A null room result is ignored, and nothing
     * in this method hides the loading shown here.
     */
    fun startChat() {
        showLoading()
        repository.initiateChat2(userEmail, userPhone, userFullName, userAddress, userBirthdate)
            .observeOn(UiSchedulerProvider.ui())
            .subscribeOn(SchedulerProvider.io())
            .subscribe({ room ->
                if (room != null) {
                    openRoom(room)
                } else {
                    return@subscribe
                }
            }
            ) { t ->
                Logger.error(t)
                _errorState.postValue(true)
            }
    }

    /**
     * Upload progress is only logged. Each emitted URI is sent as a file comment. The completion
     * block clears loading while that send may still be running, and sendMessage clears it again
     * when the send finishes.
     */
    fun uploadFile(dataFile: File) {
        _loading.postValue(true)
        QiscusApi.getInstance().upload(
            dataFile
        ) { percentage: Long ->
            Logger.debug(
                percentage.toString()
            )
        }.observeOn(UiSchedulerProvider.ui())
            .subscribeOn(SchedulerProvider.io())
            .subscribe({ uri: Uri? ->
                sendMessage(
                    uri = uri,
                    messageType = MessageType.FileType2,
                )
            }, { t: Throwable? ->
                Logger.error(
                    t
                )
                _loading.postValue(false)
            }
            ) {
                _loading.postValue(false)
            }
    }

    fun handleIncomingPayload(payload: JSONObject) {
        // JSONObject.get throws if the key is missing, so "type" and "message" must be present.
        val type = payload.get("type").toString()
        val message = payload.get("message").toString()

        // For a "link" type, only the "Cari Dealer" message has any effect; other links are
        // ignored.
        if (type.equals("link", ignoreCase = true)) {
            if (message.equals("Cari Dealer", ignoreCase = true)) {
                _dealerSearch.postValue(true)
            }
        } else {
            // The "payload" value is parsed from its text form, so it may be either a nested
            // object or a JSON string; it must contain "identifier".
            val postback = JSONObject(payload.get("payload").toString())
            val identifier = postback.get("identifier").toString()
            when (identifier) {
                "test_drive" -> _testDrive.postValue(true)
                "real_emergency" -> _realEmergency.postValue(true)
                "service_booking" -> _serviceBooking.postValue(true)
                else -> sendMessage(
                    messageType = MessageType.PostbackType,
                    message = message,
                    extras = payload,
                )
            }
        }
    }

    fun openActionCarousel(payload: JSONObject) {
        val message = payload.get("message").toString()
        val myPayload = JSONObject(payload.get("payload").toString())
        val identifier = myPayload.get("identifier").toString()

        // The key is searched for, ignoring case, anywhere in the outer payload text, but its
        // value is read from the inner payload.
        val resultData = (payload.toString()).contains("carouselId", ignoreCase = true)
        // When no carouselId is found, the text "null" is what gets passed on.
        var carouselId = "null"

        if(resultData){
            carouselId = myPayload.get("carouselId").toString()
        }

        when (identifier) {
            "detail_mobil" -> {
                // Each detail branch follows the same steps: show loading, fetch by carouselId,
                // post the data through handleResultAndLoading, then clear loading whatever the
                // result.
                _loading.postValue(true)
                launch {
                    val result = repository.getDetailCar2(carouselId)
                    result.handleResultAndLoading { data ->
                        _carData.postValue(data)
                    }
                    _loading.postValue(false)
                }
            }

            "detail_promo" -> {
                _loading.postValue(true)
                launch {
                    val result = repository.getDetailPromo2(carouselId)
                    result.handleResultAndLoading { data ->
                        _bannerData.postValue(data)
                    }
                    _loading.postValue(false)
                }
            }

            "detail_event" -> {
                _loading.postValue(true)
                launch {
                    val result = repository.getDetailEvent2(carouselId)
                    result.handleResultAndLoading { data ->
                        _eventData.postValue(data)
                    }
                    _loading.postValue(false)
                }
            }

            "detail_nearest" -> {
                // Passes the id to the view without fetching anything.
                _carouselValue.postValue(carouselId)
            }

            else -> sendMessage(
                messageType = MessageType.PostbackType,
                message = message,
                extras = payload,
            )
        }
    }


}
