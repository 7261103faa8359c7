/*
 * Runs a chat screen with a bot and shows the conversation the view model publishes. onCreate
 * wires the views and click handlers, registers the LiveData observers, then asks the view model
 * to start the chat if the profile is complete. Events posted on EventBus and a two-second timer
 * both ask the view model to reload history, and the resulting list reaches insertDataToViews
 * through the comments LiveData. Attachments go through a bottom sheet: a picked file is
 * size-checked before upload, and a location returns from ShareLocationActivity as Intent extras.
 * When the view model's output LiveData fields emit, the injected FeedNavigator opens other
 * screens.
 */
package id.co.sellara.mitsubishimotors.features.chatbot.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import com.qiscus.sdk.chat.core.data.model.QiscusLocation
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseActivity
import unnamed.ChatBotRoomViewModel
import unnamed.ChatEvent
import unnamed.CommentAdapter
import unnamed.FeedNavigator
import unnamed.FileMimeType
import unnamed.FilePicker
import unnamed.FileSizeValidator
import unnamed.LocationHelper
import unnamed.Logger2
import unnamed.MessageType
import unnamed.PermissionHelper
import unnamed.SafeClickListener
import unnamed.SpacingDecoration
import unnamed.alert
import unnamed.hide
import unnamed.inject
import unnamed.loadCircleImage
import unnamed.negativeButtonWithClose
import unnamed.positiveButtonWithClose
import unnamed.setMessage
import unnamed.show
import unnamed.viewModel

class ChatBotRoomActivity : BaseActivity() {

    /**
     * Held as a FeedNavigator and used only for its open* calls, each of which gets this activity
     * to move to another screen.
     */
    private val chatBotViewModel: FeedNavigator by inject()
    private val chatViewModel by viewModel<ChatBotRoomViewModel>()

    private lateinit var ivButtonClose: ImageView
    private lateinit var rvListConversation: RecyclerView
    private lateinit var messageField: EditText
    private lateinit var attachmentButton: ImageButton
    private lateinit var sendButton: ImageButton
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var viewBottomSheet: View
    private lateinit var attachmentGallery: ConstraintLayout
    private lateinit var attachmentLocation: ConstraintLayout

    /**
     * The adapter holds the list after filterOutBotMessages, while the comments field below keeps
     * the unfiltered copy.
     */
    private val conversationAdapter = CommentAdapter()

    private lateinit var builder: AlertDialog.Builder
    private lateinit var dialog: AlertDialog
    private lateinit var viewLoadingDialog: View
    private lateinit var tvTextLoading: TextView
    private lateinit var clContainer: ConstraintLayout
    private lateinit var pbChat: ProgressBar
    private lateinit var civAvatarOpponent: CircleImageView
    private lateinit var tvNameOpponent: TextView

    /**
     * REQUEST_CODE_FILE serves both the permission request and the file picker result;
     * REQUEST_CODE_LOCATION matches the ShareLocationActivity result.
     */
    private val REQUEST_CODE_FILE = 1
    private val REQUEST_CODE_LOCATION = 2

    private val selectedPhotos = arrayListOf<String>()
    /**
     * Unfiltered copy of the last list received; insertDataToViews compares its last uniqueId to
     * decide whether the adapter must be rebuilt.
     */
    private val comments = arrayListOf<QiscusComment>()
    /**
     * Stays true until the first list arrives, so that first call fills everything without
     * comparing against the stored list.
     */
    private var isFirstLoad = true

    /**
     * Drives the history polling set up in observeEvents and is cancelled in onDestroy; a
     * cancelled Timer accepts no further tasks.
     */
    private val timer = Timer()

    @SuppressLint("InflateParams")
    private fun initLoadingDialog() {
        // Inflated with a null parent because it becomes the dialog's content; the dialog is
        // non-cancelable, so only a false value from the loading LiveData closes it.
        viewLoadingDialog = LayoutInflater.from(this).inflate(R.layout.progressbar_loading, null)
        tvTextLoading = viewLoadingDialog.findViewById(R.id.tv_loading)

        builder = AlertDialog.Builder(this)
        builder.setView(viewLoadingDialog).setCancelable(false)
        dialog = builder.create()
    }

    /**
     * Work runs in a coroutine started by launch. The first call stores the list, fills the
     * adapter with the filtered list, scrolls to position 0 and swaps the progress bar for the
     * content. Later calls rebuild the adapter only when the list's last uniqueId differs from the
     * stored one, and otherwise refresh only the stored copy.
     */
    fun insertDataToViews(comment: QiscusComment? = null, list: List<QiscusComment>? = null, forceUpdate: Boolean = false) {
        launch {
            if (isFirstLoad) {
                list?.let { comments.addAll(it) }
                conversationAdapter.clear()
                conversationAdapter.addComments(list?.let { chatViewModel.filterOutBotMessages(it) })
                rvListConversation.scrollToPosition(0)
                showLoading()
                isFirstLoad = false
                return@launch
            }

            // cek and listComment feed only the log line below; the branch is chosen from comment.
            val cek = comments.last().uniqueId
            val listComment = list?.lastOrNull()?.uniqueId
            Logger2.log("cek list comment : cek = $cek , listComment = $listComment")

            // Only refresh the views when the last comment changed
            val comment = list?.lastOrNull()
            // Example: the stored last id is A. A new list ending in B gives true and a rebuild,
            // while a list ending in A gives false. A null or empty list also counts as new.
            val isNewLast = comment == null || comments.last().uniqueId != comment.uniqueId

            when {
                isNewLast -> {
                    conversationAdapter.clear()
                    conversationAdapter.addComments(list?.let { chatViewModel.filterOutBotMessages(it) })
                    showLoading()
                    rvListConversation.scrollToPosition(0)
                    comments.clear()
                    list?.let { comments.addAll(it) }
                }

                else -> {
                    comments.clear()
                    // This branch is reached only when comment was non-null, so list is non-null
                    // here; the adapter keeps what it already shows.
                    comments.addAll(list!!)
                    Logger2.log("cek list comment 2 : listComment = ${list.last().message}")
                }
            }
        }
    }

    private fun setupAttachmentGalleryClick() {
        attachmentGallery.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                pickFileIfPermitted()
            }
        })
    }

    private fun setupAttachmentLocationClick() {
        attachmentLocation.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                shareLocation()
            }
        })
    }

    private fun setupAttachmentButtonClick() {
        attachmentButton.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                bottomSheetDialog.show()
            }
        })
    }

    private fun setupCloseButtonClick() {
        ivButtonClose.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                finish()
            }
        })
    }

    private fun setupSendButtonClick() {
        sendButton.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // TextUtils.isEmpty rejects only zero-length text, so whitespace-only text is
                // still sent; the field is cleared after the send is dispatched.
                if (!TextUtils.isEmpty(messageField.text)) {
                    chatViewModel.sendMessage(messageField.text.toString(), messageType = MessageType.TextType)
                    messageField.setText("")
                }
            }
        })
    }

    private fun setupCommentListener() {
        // A button inside a comment passes its topic to the view model, which may answer through
        // one of the LiveData fields observed in observeInforData.
        conversationAdapter.setButtonClickListener { topic ->
            chatViewModel.handleIncomingPayload(topic)
        }
    }

    private fun setupUploadListener() {
        conversationAdapter.setCarouselClickListener { imagePath ->
            tvTextLoading.text = resources.getString(R.string.loading_data)
            chatViewModel.openActionCarousel(imagePath)
        }
    }

    private fun setupUrlOpenListener() {
        conversationAdapter.setUrlClickListener { url ->
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browserIntent)
        }
    }

    private fun openFilePicker() {
        // One file at most, which matches uploadFiles, where only index 0 is read.
        FilePicker
            .builder()
            .setFileType(FileMimeType.DEFAULT)
            .setMaxCount(1)
            .setTitle("Select File")
            .enableCamera(true)
            .enableVideo(true)
            .enableFolderView(true)
            .pickFile(this, REQUEST_CODE_FILE)

        // The sheet closes as soon as the picker starts; the result comes back in
        // onActivityResult.
        bottomSheetDialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch acts only when a data Intent comes back.
        if (requestCode == REQUEST_CODE_FILE) {
            data?.let {
                selectedPhotos.clear()
                // Replaces any earlier selection with the picker's SELECTED_PHOTOS list.
                selectedPhotos.addAll(it.getStringArrayListExtra("SELECTED_PHOTOS")!!)
                uploadFiles(selectedPhotos)
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            data?.let {
                sendLocation(it.extras)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_bot_room)
        // Paired with unregister in onDestroy, so the subscriber methods receive events only while
        // the activity exists.
        EventBus.getDefault().register(this)
        setMoengageLogEvent("Navigasi ke Chatbot") {
            add("current_page" to "Chatbot")
        }

        // initViews must run first because the observers and click setups use the lateinit views
        // and the dialog it creates; touching them earlier throws
        // UninitializedPropertyAccessException.
        initViews()
        observeEvents()
        observeInforData()
        startChatOrRequireProfile()

        setupAttachmentButtonClick()
        setupSendButtonClick()
        setupCloseButtonClick()
        setupCommentListener()
        setupUploadListener()
        setupUrlOpenListener()
    }

    private fun uploadFiles(selectedPhotos: ArrayList<String>) {
        // The label is set before the empty check, so it changes even when nothing is uploaded.
        tvTextLoading.text = resources.getString(R.string.uploading_file)
        if (selectedPhotos.isNotEmpty()) {
            val file = File(selectedPhotos[0])
            // The validator's callback reports either a valid file, which goes to the view model,
            // or a message to show instead.
            FileSizeValidator.validateFileSize(file) { message, isValid ->
                if (isValid) {
                    chatViewModel.uploadFile(file)
                } else {
                    showMessage(message)
                }
            }
        }
    }

    private fun shareLocation() {
        // Only the GPS provider is checked, so network-only location still counts as off.
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGpsEnabled) {
            alert {
                setMessage(getString(R.string.location_menu_need_to_active))
                // The button labelled OK is wired as the negative one and opens system location
                // settings, leaving the sheet open for another try after the user returns.
                negativeButtonWithClose(android.R.string.ok) {
                    it.dismiss()
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                positiveButtonWithClose(android.R.string.no) {
                    it.dismiss()
                    bottomSheetDialog.dismiss()
                    Toast.makeText(this@ChatBotRoomActivity, getString(R.string.location_access_needed), Toast.LENGTH_LONG).show()
                }
            }.show()
        } else {
            // The chosen place arrives in onActivityResult under REQUEST_CODE_LOCATION and is
            // passed on to sendLocation.
            startActivityForResult(Intent(this, ShareLocationActivity::class.java), REQUEST_CODE_LOCATION)
            bottomSheetDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering first stops new events from triggering reloads; cancelling the timer stops
        // the polling thread.
        EventBus.getDefault().unregister(this)
        chatViewModel.clearChatHistory()
        timer.cancel()
    }

    /**
     * Both subscriber methods take ChatEvent, so EventBus calls each of them for every posted
     * event; this one triggers a reload whose result arrives through the comments LiveData.
     */
    @Subscribe
    fun onMessageReceived(event: ChatEvent) {
        event.comment
        Logger2.log("on chek massage ")
        chatViewModel.loadChatHistory()
    }

    @Subscribe
    fun onReceiveComment(chatEvent: ChatEvent) {
        Logger2.log("Receiving: " + chatEvent.comment)
    }

    private fun pickFileIfPermitted() {
        // When the helper returns false, opening the picker is left to onRequestPermissionsResult,
        // which uses the same request code.
        val hasPermission = PermissionHelper.requestCameraAndStoragePermissions(this, REQUEST_CODE_FILE)
        if (hasPermission)
            openFilePicker()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_FILE) {
            // Only the first entry of grantResults decides, so the picker opens whenever the first
            // requested permission is granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker()
            } else {
                val text = resources.getString(R.string.access_file_needed)
                val toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
                toast.show()
                bottomSheetDialog.dismiss()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this@ChatBotRoomActivity)
        // With reverseLayout, position 0 is drawn at the bottom, which is why insertDataToViews
        // scrolls to 0.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        rvListConversation.layoutManager = layoutManager
        rvListConversation.adapter = conversationAdapter
        rvListConversation.setHasFixedSize(true)
        rvListConversation.addItemDecoration(SpacingDecoration())
    }

    /**
     * Hides the progress bar and reveals the content container; insertDataToViews calls it once
     * comments are in the adapter.
     */
    private fun showLoading() {
        hide(pbChat)
        show(clContainer)
    }

    /**
     * The reverse of showLoading: the progress bar becomes visible and the content is hidden.
     */
    private fun hideLoading() {
        show(pbChat)
        hide(clContainer)
    }

    @SuppressLint("InflateParams")
    private fun initBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this@ChatBotRoomActivity)

        // Inflated with a null parent because the dialog owns this view; attachmentGallery and
        // attachmentLocation are looked up inside it.
        viewBottomSheet = layoutInflater.inflate(R.layout.dialog_attachment, null)
        bottomSheetDialog.setContentView(viewBottomSheet)
        bottomSheetDialog.setCancelable(true)
    }

    /**
     * With an incomplete profile the chat never starts; the alert's only button opens the feed and
     * closes this screen.
     */
    private fun startChatOrRequireProfile() {
        Logger2.log("cek chat = ${chatViewModel.isProfileComplete()}")

        when {
            chatViewModel.isProfileComplete() -> chatViewModel.startChat()

            else -> alert {
                setMessage(getString(R.string.profile_data_not_fill_yet))
                negativeButtonWithClose(android.R.string.ok) {
                    chatBotViewModel.openFeed(this@ChatBotRoomActivity)
                    finish()
                }
            }.show()
        }
    }

    private fun initViews() {
        clContainer = findViewById(R.id.cl_container)
        pbChat = findViewById(R.id.pb_chat)

        // Content stays hidden behind the progress bar until the first non-empty comment list
        // arrives.
        hide(clContainer)
        show(pbChat)

        civAvatarOpponent = findViewById(R.id.civ_avatar_opponent)
        tvNameOpponent = findViewById(R.id.tv_name_opponent)
        ivButtonClose = findViewById(R.id.iv_button_close)

        rvListConversation = findViewById(R.id.rv_list_conversation)
        messageField = findViewById(R.id.et_message)
        attachmentButton = findViewById(R.id.ib_attachment)
        sendButton = findViewById(R.id.ib_send)

        setupOpponentHeader()
        initLoadingDialog()
        initBottomSheet()

        // These views come from the sheet's layout, so initBottomSheet must run before these
        // lookups.
        attachmentGallery = viewBottomSheet.findViewById(R.id.cl_attachment_gallery)
        attachmentLocation = viewBottomSheet.findViewById(R.id.cl_attachment_location)

        setupAttachmentGalleryClick()
        setupAttachmentLocationClick()
        setupRecyclerView()
    }

    private fun sendLocation(extras: Bundle?) {
        extras?.let {
            // Keys come from string resources; missing coordinates default to 0.0, and a missing
            // address becomes a single space.
            val latitude = it.getDouble(resources.getString(R.string.key_latitude), 0.0)
            val longitude = it.getDouble(resources.getString(R.string.key_longitude), 0.0)
            val address = it.getString(resources.getString(R.string.key_address)) ?: " "
            val qiscusLocation = QiscusLocation()

            qiscusLocation.latitude = latitude
            qiscusLocation.longitude = longitude
            // address gets an address looked up from the coordinates, while name gets the address string
            // passed back by ShareLocationActivity.
            qiscusLocation.address = LocationHelper.getAddress(latitude, longitude, this)
            qiscusLocation.name = address
            qiscusLocation.thumbnailUrl = " "

            chatViewModel.sendMessage(messageType = MessageType.LocationType, location = qiscusLocation)
        }
    }

    private fun setupOpponentHeader() {
        tvNameOpponent.text = getString(R.string.chatbot_name)
        loadCircleImage(civAvatarOpponent, R.drawable.chatbot_avatar)
    }

    private fun observeInforData() {
        // Each observer maps one view model output to a FeedNavigator call; only the activity's
        // lifecycle bounds delivery.
        chatViewModel.carData.observe(this) {
            chatBotViewModel.openCarDetail(this, it)
        }

        chatViewModel.bannerData.observe(this) {
            chatBotViewModel.openBannerDetail(this, it)
        }

        chatViewModel.eventData.observe(this) {
            chatBotViewModel.openEventDetail(this, it)
        }


        chatViewModel.carouselValue.observe(this) {
            chatBotViewModel.openUrl(this, it)
        }

        // dealerSearch, serviceBooking, testDrive and realEmergency act only as signals, and their
        // emitted values are ignored.
        chatViewModel.dealerSearch.observe(this) {
            chatBotViewModel.openEvents(this)
        }

        chatViewModel.serviceBooking.observe(this) {
            chatBotViewModel.openBooking(this)
        }

        chatViewModel.testDrive.observe(this) {
            chatBotViewModel.openGallery(this)
        }

        chatViewModel.realEmergency.observe(this) {
            chatBotViewModel.openDealers(this)
        }
    }

    private fun observeEvents() {
        // Passes each error from the view model to showError.
        chatViewModel.errorEventData.observe(this) {
            showError(it)
        }

        // A true value shows the progress bar and hides the content; false changes nothing.
        chatViewModel.loadingStateData.observe(this) { isMoved ->
            if (isMoved) {
                hideLoading()
            }
        }

        // A failure ends the screen after the toast.
        chatViewModel.errorState.observe(this) { isFailed ->
            if (isFailed) {
                val text = resources.getString(R.string.fail_to_connect_to_server)
                val toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
                toast.show()
                finish()
            }
        }

        // A failed send only shows a toast, and the screen stays open.
        chatViewModel.sendingStatus.observe(this) { isSent ->
            if (!isSent) {
                val text = resources.getString(R.string.fail_to_connect_to_server)
                val toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
                toast.show()
            }
        }

        // Null or empty lists are dropped here, so insertDataToViews gets only lists with a last
        // element from this path.
        chatViewModel.comments.observe(this) { listComments ->
            if (!listComments.isNullOrEmpty()) {
                insertDataToViews(list = listComments, forceUpdate = true)
            }
        }

        // Drives the non-cancelable dialog built in initLoadingDialog.
        chatViewModel.loading.observe(this) {
            if (it)
                dialog.show()
            else
                dialog.dismiss()
        }

        // run executes on the Timer's own background thread, not the main thread.
        val updateChatTask = object : TimerTask() {
            override fun run() {
                chatViewModel.loadChatHistory()
            }
        }

        // Poll the chat history every two seconds
        timer.schedule(updateChatTask, 2000, 2000)
    }
}
