/*
 * Opens one notification from a deep link URI and hands its content to the web view screen.
 * navigator reads the id and type from the URI and starts the matching read on the view model in a
 * coroutine. observeNotifications waits for the view model's selectedNotification, builds the
 * extras the web fragment expects, starts WebViewActivity and closes this screen. The activity
 * sets no layout of its own and only routes.
 */
package id.co.sellara.mitsubishimotors.features.notif

import android.os.Bundle
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import kotlinx.coroutines.launch
import unnamed.WebFragment
import unnamed.BaseActivity
import unnamed.BundleBuilder
import unnamed.IntentHelper
import unnamed.NotificationViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.getViewModel

class NotificationActivity : BaseActivity() {

    private val notificationViewModel: NotificationViewModel by getViewModel {
        ViewModelOwner.from(this, this@NotificationActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle the deep link
        navigator()

        // Observe notification data
        observeNotifications()
    }

    fun navigator() {
        // Both come from the query string of the intent's data URI, so ...?id=12&type=push gives
        // "12" and "push"; with no data URI both are null.
        val notifId = intent?.data?.getQueryParameter("id")
        val type = intent?.data?.getQueryParameter("type")

        // Only "push" and "notification" start a load, via the v1 and v2 endpoints. Any other
        // type, or a missing id, has nothing to open: the screen closes, as it does once opened.
        if (notifId == null || (type != "push" && type != "notification")) finish()
        when(type){
            "push" -> {
                if (notifId != null) {
                    // A non-numeric id has nothing to open: the screen closes.
                    val notificationId = notifId.toIntOrNull() ?: return finish()
                    // The read runs in a coroutine, and its result arrives through
                    // selectedNotification rather than here.
                    launch {
                        notificationViewModel.readPushNotificaiton(notificationId)
                    }
                }
            }
            "notification" -> {
                if(notifId != null) {
                    val notificationId = notifId.toIntOrNull() ?: return finish()
                    launch {
                        notificationViewModel.readPushNotificaitonV2(notificationId)
                    }
                }
            }
        }

    }

    fun observeNotifications() {
        // A null selection is ignored, which leaves the screen open until a notification arrives.
        notificationViewModel.selectedNotification.observe(this) { selected: NotificationModel.Data? ->
            val notificationData = selected ?: return@observe

            // Navigate to WebViewActivity
            val bundle = BundleBuilder.createBundle(
                WebFragment.titleKey to notificationData.title,
                WebFragment.toolbarTitleKey to getString(R.string.page_your_email),
                WebFragment.imageKey to notificationData.image,
                WebFragment.DATA_KEY to notificationData.description,
                WebFragment.deeplinkKey to notificationData.deeplink,
                WebFragment.textDeeplinkKey to notificationData.deeplink_text
            )

            with(IntentHelper.createIntent(this, WebViewActivity::class.java).putExtras(bundle)) {
                startActivity(this)
            }

            // Finishing once the web screen starts keeps this view-less activity out of the back
            // stack.
            finish()
        }


    }
}
