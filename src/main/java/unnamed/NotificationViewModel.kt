/*
 * Backs the notification tabs: it loads one tab's notifications from the repository and publishes
 * the list, an empty flag and an unread flag through LiveData, and it turns community links into a
 * URL by fetching a community token. It also loads one push notification into selectedNotification
 * and saves a bitmap as a JPEG in the device's pictures. Each state is a private mutable LiveData
 * exposed read-only, and tab pages set the per-tab unread flags. Repository calls take their token
 * either from runWithToken or from a "Bearer" string built from UserSession.sessionToken.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel.Data
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlinx.coroutines.launch

/**
 * The session token and UserSession.instance are passed to SessionViewModel at construction, and
 * every repository result below updates one of the fields that follow.
 */
class NotificationViewModel(
    private val repository: NotificationRepository
): SessionViewModel(
    UserSession.sessionToken,
    UserSession.instance
) {

    private val mutableNotifications = MutableLiveData<List<Data>>()
    val notifications: LiveData<List<Data>> = mutableNotifications

    private val mutableIsEmpty = MutableLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> = mutableIsEmpty

    private val mutableHasUnread = MutableLiveData<Boolean>()
    val hasUnread: LiveData<Boolean> = mutableHasUnread

    /**
     * Backed by ErrorStateSource and set only by the two push-notification reads, and only when
     * they return non-null data.
     */
    private val mutableSelectedNotification = ErrorStateSource<Data?>()
    val selectedNotification: LiveData<Data?> = mutableSelectedNotification

    /**
     * May be posted null when a community token response has no irameUrl.
     */
    private val mutableCommunityUrl = MutableLiveData<String?>()
    val communityUrl: LiveData<String?> = mutableCommunityUrl

    /**
     * Set with postValue by getNotification only; the other loads use showLoading and hideLoading
     * instead.
     */
    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    /** True once a load found no connection: the page shows its offline notice. */
    val offlineMode: LiveData<Boolean> get() = noInternetEventData

    /** The page's notification type changed (its tab was left). */
    val typeChanged = MutableLiveData<Boolean>()

    /* One unread dot a tab (0 promo, 1 reminder, 2 order, 3 community), set by the tab's page. */
    private val tabBadges = List(4) { MutableLiveData<Boolean>() }

    /**
     * Returns the promo tab's unread flag (index 0) as a Boolean.
     */
    fun getPromoBadgeCount(): LiveData<Boolean> = tabBadges[0]

    fun getReminderBadgeCount(): LiveData<Boolean> = tabBadges[1]

    fun getOrderBadgeCount(): LiveData<Boolean> = tabBadges[2]

    fun getCommunityBadgeCount(): LiveData<Boolean> = tabBadges[3]

    /** A tab's page says whether it holds unread notifications; [type] is its tab (other values are no tab). */
    fun setShowTutorial(hasUnread: Boolean, type: Int) {
        // getOrNull makes an out-of-range type such as 4 or -1 do nothing; setting value directly
        // means this must run on the main thread.
        tabBadges.getOrNull(type)?.value = hasUnread
    }

    /**
     * Only hides the loading state.
     */
    fun refreshState() {
        hideLoading()
    }

    /**
     * indexTab picks the status string: null or 0 gives "promo", and 2 gives "order".
     */
    suspend fun getNotification(indexTab: Int?) {

        // postValue lets loading be flagged from a background coroutine; it is set to false after
        // runWithToken returns, whatever the outcome.
        mutableLoading.postValue(true)

        val listTab = listOf("promo", "reminder", "order", "community")

        runWithToken { token ->
            val status = listTab[indexTab?:0]
            handleResultState(
                repository.fetchNotifications(token, status).also {
                    if(it is ApiResult.Success) {
                        // The raw body is parsed a second time into NotificationModel only to read
                        // unread_section, while the list itself comes from it.data.
                        val data = Gson().fromJson(it.stringBody, object : TypeToken<NotificationModel>() {}.type) as NotificationModel
                        val notification = it.data
                        if (notification != null) {
                            mutableIsEmpty.value = notification.isEmpty()
                            mutableNotifications.value = notification
                            // For example, an unread_section of 3 makes hasUnread true and 0 makes
                            // it false.
                            mutableHasUnread.value = data.unread_section != 0
                        } else {
                            // A success with no data is shown as empty and read, and the previous
                            // list stays in notifications.
                            mutableIsEmpty.value = true
                            mutableHasUnread.value = false
                        }
                    }
                }
            )
        }

        mutableLoading.postValue(false)

    }

    fun openCommunity(path: String) {

        showLoading()

        launch {

            // The token is built here from UserSession.sessionToken with a "Bearer " prefix, not
            // taken from runWithToken.
            val token = "Bearer ${UserSession.sessionToken}"

            handleResult(
                repository.fetchCommunityToken(token, path),
                { model ->
                    model?.run {

                        // A null irameUrl is posted as a null URL.
                        val result = irameUrl?.toString()
                        Logger.d("Community token received")
                        hideLoading()
                        // Loading is hidden before the URL is posted, so observers opening the
                        // page find loading already off.
                        mutableCommunityUrl.postValue(result)
                    }
                },
                { message, _ ->
                    errorEvent.postValue(ResultEvent.ErrorResource(message))
                    hideLoading()
                }
            )
        }

    }

    fun openCommunityDetail(url: String?) {

        showLoading()

        launch {

            val pathCombine = url?.replace("https://community.example", "")
            val token = "Bearer ${UserSession.sessionToken}"

            handleResult(
                repository.fetchCommunityToken(token, pathCombine.orEmpty()),
                { model ->
                    model?.run {

                        val result = irameUrl?.toString()
                        Logger.d("Community url parsed")
                        Logger.d("Community url real -> $url")
                        hideLoading()
                        mutableCommunityUrl.postValue(result)
                    }
                },
                { message, _ ->

                    hideLoading()
                    errorEvent.postValue(ResultEvent.ErrorResource(message))
                }
            )
        }

    }

    /**
     * Marks the notification read using its id as a string; the result only produces a log line
     * and changes no LiveData here.
     */
    suspend fun readNotification(notificationId: Int) {
        runWithToken { token ->

            handleResultAndHideLoading(repository.markNotificationRead(
                token,
                notificationId.toString()
            )) { _, message ->
                Logger.i("Notification Read : $message")
            }

        }
    }

    /**
     * Loading is shown before the fetch and hidden after runWithToken returns, whatever the
     * result.
     */
    suspend fun readPushNotificaiton(notificationId: Int) {

        showLoading()

        runWithToken { token ->

            handleResultAndLoading(
                repository.fetchPushNotification(
                    token,
                    notificationId.toString()
                )
            ) { data ->
                data?.let {
                    mutableSelectedNotification.value = it
                }
            }
        }

        hideLoading()

    }

    /**
     * Same flow as readPushNotificaiton, but it calls the repository's V2 push endpoint.
     */
    suspend fun readPushNotificaitonV2(notificationId: Int) {

        showLoading()

        runWithToken { token ->

            handleResultAndLoading(
                repository.fetchPushNotificationV2(
                    token,
                    notificationId.toString()
                )
            ) { data ->
                data?.let {
                    mutableSelectedNotification.value = it
                }
            }
        }

        hideLoading()

    }

    fun saveBitmapToGallery(context: Context, bitmap: Bitmap) {
        // The name comes from the current time in milliseconds, for example 1234.jpg, so saves
        // made in the same millisecond share a name.
        val filename =  "${System.currentTimeMillis()}.jpg"
        var fos: OutputStream? = null

        // On Android Q and later the image goes through a MediaStore row under the Pictures
        // relative path; if insert returns null, fos stays null and nothing is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver?.also { resolver ->
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(
                        MediaStore.MediaColumns.MIME_TYPE,
                        "image/jpg"
                    )
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES
                    )
                }
                val imageUri: Uri? =
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                fos = imageUri?.let { resolver.openOutputStream(it) }
            }
        } else {
            // Before Q the file is written straight into the public Pictures directory.
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val file = File(directory, filename)
            fos = FileOutputStream(file)
        }
        // use closes the stream after writing, and the toast appears whenever a stream was opened.
        fos?.use {
            // Finally writing the bitmap to the output stream that we opened
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            Toast.makeText(context, "Saved to Photos", Toast.LENGTH_SHORT).show()
        }
    }

}

/** The notification tabs' shared (activity) view model, under the name the tab pages take it by. */
typealias NotificationAdapterViewModel = NotificationViewModel
