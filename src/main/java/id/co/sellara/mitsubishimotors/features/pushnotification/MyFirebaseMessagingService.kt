/*
 * Turns incoming Firebase data messages into tappable system notifications and keeps the refreshed
 * messaging token. onMessageReceived hands payloads recognised by MoengageData to MoengageHandler;
 * for any other payload it copies the data keys into instance fields and then calls
 * showNotification, which reads those fields. showNotification takes a persistent id, chooses a
 * tap target from the type key (either WebViewActivity with a bundle or an ACTION_VIEW deep link),
 * wraps it in a one-shot PendingIntent, makes sure the channel exists and posts the notification.
 * When an image key is present, posting waits for Glide, and IconLoadListener posts the
 * notification whether the load succeeds or fails.
 */
package id.co.sellara.mitsubishimotors.features.pushnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity

import unnamed.ActivityNavigator
import unnamed.BundleBuilder
import unnamed.CachePrefs
import unnamed.Logger
import unnamed.MoengageData
import unnamed.MoengageHandler
import unnamed.R
import unnamed.WebFragment

class MyFirebaseMessagingService: FirebaseMessagingService() {
    /**
     * Each message overwrites these fields before showNotification reads them. IconLoadListener
     * reads notificationId when the image load starts, not when the load finishes.
     */
    private var notificationId = 0
    /**
     * Set equal to notificationId so that each notification gets its own PendingIntent.
     * PendingIntents that match in request code and intent (extras aside) resolve to the existing
     * one, which would keep the earlier message's extras.
     */
    private var requestCode = 0

    /**
     * Filled from the keys title, body, item_id, type, link, image and webview_url. A missing key
     * gives null. Every non-MoengageData message assigns all seven, so no value carries over from
     * the previous message.
     */
    private var title: String? = null
    private var body: String? = null
    private var image: String? = null
    private var intent: Intent? = null
    private var itemId: String?= null
    private var type: String? = null
    private var link: String? = null
    private var webviewUrl: String? = null
    private var pendingIntent: PendingIntent? = null
    /**
     * These are compared against the payload's type key. A null or unlisted type falls through to
     * the generic Notification screen in the final else of showNotification.
     */
    private val testDriveType = "testdrive"
    private val serviceBookingType = "service-booking"
    private val emergencyType= "emergency"
    private val contactUsType= "contact-us"
    private val otherType= "other"
    private val notificationType= "notification"
    private val surveyType = "survey"
    private val newsType = "news"
    private val eventType = "event"
    private val promoType = "promo"
    private val surveyEmergencyType = "survey-emergency"
    private val surveyTestDriveType = "survey-testdrive"
    private val communityWebviewType = "community_webview"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.debug("FCM Incoming Message")
        Logger.debug(remoteMessage.data.toString())

        // When MoengageData claims the map, none of the fields below are touched and this service
        // builds no notification.
        if (MoengageData.getInstance().isMoengagePayload(remoteMessage.data)) {
            Logger.debug("FCM Incoming Message -- MoengageData")
            MoengageHandler.getInstance().handlePayload(applicationContext, remoteMessage.data)
        }
        else {
            Logger.debug("FCM Incoming Message -- UserData")
            title = remoteMessage.data["title"]
            body = remoteMessage.data["body"]
            itemId = remoteMessage.data["item_id"]
            type = remoteMessage.data["type"]
            link = remoteMessage.data["link"]
            image = remoteMessage.data["image"]
            webviewUrl = remoteMessage.data["webview_url"]

            // Must come after the assignments, because showNotification reads these fields rather
            // than taking arguments.
            showNotification()
        }
    }

    // Receives the refreshed messaging token
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        Logger.debug("Refresh Token : $s")
        // Later readers of the device id through CachePrefs see the newest token.
        CachePrefs.setDeviceId(s)
    }

    // Returns the stored id and advances the counter for the next notification
    private fun nextNotificationId(context: Context): Int {
        val prefs = context.getSharedPreferences("tcmai_notify", Context.MODE_PRIVATE)
        // The first call returns 0 because the key defaults to 0.
        val notifId = prefs.getInt("notification_id_key", 0)
        // The modulo keeps the counter from overflowing. After Int.MAX_VALUE - 1 is returned, the
        // stored value becomes Int.MAX_VALUE % Int.MAX_VALUE = 0, so ids wrap around. apply()
        // updates the in-memory preferences at once, so the next call already sees the new value.
        prefs.edit().putInt("notification_id_key", (notifId + 1) % Int.MAX_VALUE).apply()
        return notifId
    }

    private fun showNotification() {
        // A fresh id per message makes each notification post separately instead of replacing the
        // last one.
        notificationId = nextNotificationId(applicationContext)
        requestCode = notificationId

        Logger.debug("cek type notification = $type")

        if(type == testDriveType) {
            val bundle = BundleBuilder.createBundle(
                WebFragment.TOOLBAR_TITLE_KEY to "",
                WebFragment.TYPE_KEY to "Test Drive",
                WebFragment.TITLE_KEY to title,
                WebFragment.IMAGE_KEY to image,
                WebFragment.DATA_KEY to body
            )
            intent = ActivityNavigator.createIntent(this, WebViewActivity::class.java)
            // Needed because the activity is started from a service, not from an activity context.
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent!!.putExtras(bundle)
        }
        else if(type == serviceBookingType){
            intent = Intent(Intent.ACTION_VIEW)
            // Deep-link types are resolved by whichever activity registers the sellara scheme, not
            // by this service.
            intent!!.data = Uri.parse("sellara://servicebooking?type=detail&id=$itemId")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        else if(type == emergencyType){
            val bundle = BundleBuilder.createBundle(
                WebFragment.TOOLBAR_TITLE_KEY to "",
                WebFragment.TYPE_KEY to "Emergency",
                WebFragment.TITLE_KEY to title,
                WebFragment.IMAGE_KEY to image,
                WebFragment.DATA_KEY to body
            )
            intent = ActivityNavigator.createIntent(this, WebViewActivity::class.java)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent!!.putExtras(bundle)
        }
        else if(type == contactUsType){
            val bundle = BundleBuilder.createBundle(
                WebFragment.TOOLBAR_TITLE_KEY to "",
                WebFragment.TYPE_KEY to "Contact Us",
                WebFragment.TITLE_KEY to title,
                WebFragment.IMAGE_KEY to image,
                WebFragment.DATA_KEY to body
            )
            intent = ActivityNavigator.createIntent(this, WebViewActivity::class.java)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent!!.putExtras(bundle)
        }
        else if(type == surveyType){
            // Survey screens get LINK_KEY in place of IMAGE_KEY and DATA_KEY. The two survey-*
            // variants below also pass the title.
            val bundle = BundleBuilder.createBundle(
                WebFragment.TOOLBAR_TITLE_KEY to "",
                WebFragment.LINK_KEY to link
            )
         intent = ActivityNavigator.createIntent(this, WebViewActivity::class.java)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent!!.putExtras(bundle)
        }
        else if(type == otherType){
            intent = Intent(Intent.ACTION_VIEW)
            // The other and notification types share the notification host and differ only in the
            // type query value, push versus notification.
            intent!!.data = Uri.parse("sellara://notification?type=push&id=$itemId")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        else if(type == notificationType){
            intent = Intent(Intent.ACTION_VIEW)
            intent!!.data = Uri.parse("sellara://notification?type=notification&id=$itemId")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        else if(type == newsType){
            intent = Intent(Intent.ACTION_VIEW)
            intent!!.data = Uri.parse("sellara://feeds?type=detail&category=news&id=$itemId")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        else if(type == eventType){
            intent = Intent(Intent.ACTION_VIEW)
            intent!!.data = Uri.parse("sellara://feeds?type=detail&category=event&id=$itemId")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        else if(type == promoType){
            intent = Intent(Intent.ACTION_VIEW)
            intent!!.data = Uri.parse("sellara://feeds?type=detail&category=promo&id=$itemId")
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        else if(type == surveyEmergencyType){
            val bundle = BundleBuilder.createBundle(
                WebFragment.TOOLBAR_TITLE_KEY to "",
                WebFragment.TITLE_KEY to title,
                WebFragment.LINK_KEY to link

            )
            intent = ActivityNavigator.createIntent(this, WebViewActivity::class.java)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent!!.putExtras(bundle)
        }

        else if(type == surveyTestDriveType){
            val bundle = BundleBuilder.createBundle(
                WebFragment.TOOLBAR_TITLE_KEY to "",
                WebFragment.TITLE_KEY to title,
                WebFragment.LINK_KEY to link
            )
            intent = ActivityNavigator.createIntent(this, WebViewActivity::class.java)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent!!.putExtras(bundle)

        }
        else if (type == communityWebviewType) {
            intent = Intent(Intent.ACTION_VIEW)
            // Unlike the other deep links, the whole URI is taken as sent in webview_url, and no
            // sellara URI is built here.
            intent!!.data = Uri.parse(webviewUrl)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        else{
            // Reached for a null or unlisted type, and shows title, image and body under the
            // Notification label.
            val bundle = BundleBuilder.createBundle(
                WebFragment.TOOLBAR_TITLE_KEY to "",
                WebFragment.TYPE_KEY to "Notification",
                WebFragment.TITLE_KEY to title,
                WebFragment.IMAGE_KEY to image,
                WebFragment.DATA_KEY to body
            )
            intent = ActivityNavigator.createIntent(this, WebViewActivity::class.java)
            intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent!!.putExtras(bundle)
        }

        pendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getActivity(
                    this, requestCode, intent!!,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
                )
            } else {
                PendingIntent.getActivity(
                    this, requestCode, intent!!,
                    PendingIntent.FLAG_ONE_SHOT
                )
            }
        var notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannelId = "my_channel_id_01"
        // Channels exist from API 26 (O). Creating a channel with an id that already exists leaves
        // a single channel, so repeating this for each message adds none. Below O, the builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "My Notifications"
            val description = "General"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(notificationChannelId, name, importance)
            mChannel.description = description
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            notificationManager.createNotificationChannel(mChannel)
        }

        // setAutoCancel removes the notification on tap. This builder is finished either right
        // below or later by IconLoadListener.
        var notificationBuilder =
            NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)

        // Without an image the notification posts immediately. Otherwise posting is deferred to
        // IconLoadListener once Glide's load ends.
        if(image == null){
            notificationManager.notify(notificationId, notificationBuilder.build())
        }
        else{
            Glide.with(applicationContext)
                .asBitmap()
                .load(image)
                .listener(IconLoadListener(notificationManager, this, notificationBuilder))
                .submit()
        }
    }

    /**
     * Holds its own manager, builder and copied id, so the outcome of the image load only needs
     * these and not the service fields.
     */
    private class IconLoadListener(
        private val manager: NotificationManager,
        private val service: MyFirebaseMessagingService,
        private val builder: NotificationCompat.Builder
    ): RequestListener<Bitmap> {
        private val notificationId = service.notificationId

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: com.bumptech.glide.load.DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // The bitmap is the large icon in the collapsed view. bigLargeIcon(null) hides it in
            // the expanded big-picture view so the image is not shown twice.
            builder.setLargeIcon(resource)
            builder.setStyle(
                NotificationCompat.BigPictureStyle()
                .bigPicture(resource)
                .bigLargeIcon(null))

            manager.notify(notificationId, builder.build())
            // Returning true tells Glide the result was handled here, so it is not passed on to
            // the target.
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            Logger.error(e)
            // A failed image still posts the notification, as text without a picture. Returning
            // false leaves Glide's normal failure handling in place.
            manager.notify(notificationId, builder.build())
            return false
        }
    }
}
