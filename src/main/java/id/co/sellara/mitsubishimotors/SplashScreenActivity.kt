/*
 * Shows a splash screen, reports install, update, profile and vehicle attributes to MoEngage, then
 * routes the user either to the home deep link or to a screen picked from push notification
 * extras. onCreate builds the Anko layout and calls moengageInit, which records the install status
 * at once and then fetches vehicles in a coroutine when a session token is cached. Each onResume
 * calls startTimer, which asks for location and call permissions and, from the permission
 * callbacks, either hands the extras to handleNotificationBundle or opens home and finishes.
 * handleNotificationBundle replaces the activity's intent with one built from the "type" extra and
 * starts it.
 */
package id.co.sellara.mitsubishimotors

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.moengage.core.model.UserGender
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.jetbrains.anko.above
import org.jetbrains.anko.alert
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.koin.android.ext.android.inject
import unnamed.ApiResult
import unnamed.BaseActivity
import unnamed.CachePrefs
import unnamed.CarRepository
import unnamed.InstallMode
import unnamed.MoEngageAnalytics
import unnamed.WebViewExtras
import unnamed.askPermissions
import unnamed.openDeepLink
import unnamed.printLog
import unnamed.toCalendar

class SplashScreenActivity : BaseActivity() {
    /**
     * Values of the "type" extra that handleNotificationBundle matches against; lifestyleType and
     * tipsType are also inserted as the category in their feed deep links.
     */
    private val testDriveType = "testdrive"
    private val serviceBookingType = "service-booking"
    private val emergencyType = "emergency"
    private val contactUsType = "contact-us"
    private val otherType = "other"
    private val surveyType = "survey"
    private val newsType = "news"
    private val eventType = "event"
    private val lifestyleType = "lifestyle"
    private val tipsType = "tips"
    private val promoType = "promo"
    private val surveyEmergencyType = "survey-emergency"
    private val surveyTestDriveType = "survey-testdrive"
    private val communityWebviewType = "community_webview"
    private val notificationType = "notification"
    /**
     * Injected lazily through Koin and used only in moengageInit to fetch the user's vehicles.
     */
    private val repository: CarRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        relativeLayout {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                imageView {
                    imageResource = R.drawable.logo_long
                }.lparams {
                    width = dip(100)
                    height = dip(100)
                }
                textView {
                    textResource = R.string.app_name
                    textColorResource = R.color.white
                    gravity = Gravity.CENTER
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(4)
                }
            }.lparams(matchParent, wrapContent) {
                alignParentTop()
                // The top block ends above the footer by id, so this rule depends on the id
                // assigned to the footer below; RelativeLayout resolves it at layout time, so
                // declaring the footer later is fine.
                above(R.id.llFooterContainerSplash)
            }

            linearLayout {
                // Must stay equal to the id used in the above() rule of the top block, or the two
                // blocks can overlap.
                id = R.id.llFooterContainerSplash
                orientation = LinearLayout.VERTICAL
                padding = dip(16)
                textView {
                    textResource = R.string.copy_right_title
                    textColorResource = R.color.white
                    textSize = 11f
                    gravity = Gravity.CENTER
                }.lparams(matchParent, wrapContent)
                textView {
                    textResource = R.string.information_nbr_title
                    textColorResource = R.color.white
                    textSize = 13f
                    gravity = Gravity.CENTER
                }.lparams(matchParent, wrapContent)
            }.lparams(matchParent, wrapContent) {
                alignParentBottom()
            }
        }
        // Runs on every onCreate, but the install and update status below is only reported when
        // the saved version code differs from 118.
        moengageInit()
    }

    private fun moengageInit() {
        // The saved version code is a marker for reporting install status once: 0 is treated as a
        // fresh install, 118 means already reported, and any other value counts as an update. Both
        // reporting branches store 118, so a stored 117 reports UPDATE once and the next launch
        // falls into the empty 118 branch.
        when (CachePrefs.getSavedVersionCode()) {
            0 -> {
                MoEngageAnalytics.setAppStatus(this, InstallMode.INSTALL)
                CachePrefs.setVersionCode(118)
            }
            118 -> {
            }
            else -> {
                MoEngageAnalytics.setAppStatus(this, InstallMode.UPDATE)
                CachePrefs.setVersionCode(118)
            }
        }

        // Runs in a coroutine launched from the activity; when no session token is cached, nothing
        // below runs and no profile or vehicle attributes are sent.
        launch {
            CachePrefs.sessionToken?.let { sessionToken ->
                val result = repository.fetchVehicles(sessionToken)
                // A non-success result is dropped without retry, and attributes are only sent when
                // a cached profile with a non-null user_id also exists.
                if (result is ApiResult.Success) {
                    // The nullable cast lets a missing profile through as null, but a stored
                    // object of any other type would throw here.
                    val profile = CachePrefs.userData as ProfileModel.Data?
                    if (profile?.user_id != null) {
                        CachePrefs.sessionToken = sessionToken
                        profile.let {
                            MoEngageAnalytics.setUniqueId(this@SplashScreenActivity, profile.user_id)
                            // toString() on a null fullname sends the text "null", unlike
                            // orEmpty() on the fields below, which sends an empty string.
                            MoEngageAnalytics.setFullName(this@SplashScreenActivity, it.fullname.toString())
                            MoEngageAnalytics.setEmail(this@SplashScreenActivity, it.email.orEmpty())
                            MoEngageAnalytics.setMobileNumber(this@SplashScreenActivity, it.phone.orEmpty())
                            // Only a gender equal to "male", ignoring case, maps to MALE; any
                            // other value, including null, is reported as FEMALE.
                            if (it.gender?.lowercase(Locale.getDefault()) == "male")
                                MoEngageAnalytics.setGender(this@SplashScreenActivity, UserGender.MALE)
                            else
                                MoEngageAnalytics.setGender(this@SplashScreenActivity, UserGender.FEMALE)
                            // As with fullname, a null photo becomes the text "null" rather than
                            // an empty string.
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_PHOTO", it.photo.toString())
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_ADDRESS", it.address.orEmpty())
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_PROVINCE_ID", it.province_id)
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_PROVINCE_NAME", it.province_name.orEmpty())
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_CITY_ID", it.city_id)
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_SIM_EXPIRY_DATE", it.sim_expiry_date.orEmpty())
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_KTP", it.ktp_image.orEmpty())
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_PONTA_POINT", it.ponta_point.orEmpty())
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "USER_PONTA_ID", it.ponta_id.orEmpty())
                        }
                        with(Calendar.getInstance()) {
                            // The last year to report is the current year, capped at 2030. In 2025
                            // the loops below cover 2018 through 2025 and set eight vehicle_exist
                            // attributes.
                            var year = 2030
                            if (get(Calendar.YEAR) < 2030) {
                                year = get(Calendar.YEAR)
                            }
                            // With no vehicles, every vehicle_exist_<year> in range is sent as
                            // false, so values from an earlier session are overwritten.
                            if (result.data.isNullOrEmpty()) {
                                for (i in 2018..year) {
                                    MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "vehicle_exist_$i", false)
                                }
                            } else {
                                // 2018 also covers every older vehicle, later years only their own
                                for (i in 2018..year) {
                                    // Years are parsed with toInt(), so a null vehicle_year counts
                                    // as 0 and lands in the 2018 bucket, while a non-numeric year
                                    // throws. Example: vehicles from 2016 and 2020 give
                                    // vehicle_exist_2018 true, 2019 false and 2020 true.
                                    if (i == 2018) {
                                        val vehicleOfSSI = result.data?.filter {
                                            (it.vehicle_year?.toInt() ?: 0) <= i
                                        }
                                        MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity,
                                            "vehicle_exist_$i",
                                            vehicleOfSSI.isNullOrEmpty().not())
                                    } else {
                                        val vehicleOfYear = result.data?.filter {
                                            (it.vehicle_year?.toInt() ?: 0) == i
                                        }
                                        MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity,
                                            "vehicle_exist_$i",
                                            vehicleOfYear.isNullOrEmpty().not())
                                    }
                                }
                                // Seven parallel lists, one per MoEngage attribute, filled index
                                // by index so position i in each list describes the same vehicle.
                                val vehicleName = arrayListOf<String>()
                                val vehicleType = arrayListOf<String>()
                                val vehicleColor = arrayListOf<String>()
                                val vehicleVin = arrayListOf<String>()
                                val vehicleYear = arrayListOf<String>()
                                val vehicleStnk = arrayListOf<String>()
                                val vehiclePackage = arrayListOf<String>()
                                // Always ten slots, empty strings past the last vehicle
                                for (i in 0..9) {
                                    // Only the first ten vehicles are reported and any beyond that
                                    // are dropped. With two vehicles, slots 2 through 9 get "", so
                                    // vehicle_name becomes "A, B, , , , , , , , ".
                                    if (i < result.data!!.size) {
                                        vehicleName.add(result.data!![i].brand_name.orEmpty())
                                        vehicleType.add(result.data!![i].varian_type.orEmpty())
                                        vehicleColor.add(result.data!![i].color.orEmpty())
                                        vehicleVin.add(result.data!![i].vehicle_chassis.orEmpty())
                                        vehicleYear.add(result.data!![i].vehicle_year.orEmpty())
                                        vehicleStnk.add(result.data!![i].stnk_expiry_date.orEmpty())
                                        vehiclePackage.add(result.data!![i].smart_package?.type
                                            .orEmpty())
                                    } else {
                                        vehicleName.add("")
                                        vehicleType.add("")
                                        vehicleColor.add("")
                                        vehicleVin.add("")
                                        vehicleYear.add("")
                                        vehicleStnk.add("")
                                        vehiclePackage.add("")
                                    }
                                }
                                // joinToString uses its default ", " separator, so each attribute
                                // is a single string of exactly ten comma-separated entries.
                                MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "vehicle_name", vehicleName.joinToString())
                                MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "vehicle_type", vehicleType.joinToString())
                                MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "vehicle_color", vehicleColor.joinToString())
                                MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "vehicle_vin", vehicleVin.joinToString())
                                MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "vehicle_tahun", vehicleYear.joinToString())
                                MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "vehicle_stnk", vehicleStnk.joinToString())
                                MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity, "vehicle_smartpackage", vehiclePackage.joinToString())
                            }
                            // Parsed with the yyyy-MM-dd pattern; when birthdate is null or
                            // parsing yields null, the current date is sent as the birth date.
                            val profileBDate = profile.birthdate?.toCalendar("yyyy-MM-dd")
                            MoEngageAnalytics.setBirthDate(this@SplashScreenActivity, profileBDate?.time ?: Date())
                            // Sent whether or not the list was empty, so it always reflects the
                            // latest successful fetch.
                            MoEngageAnalytics.setUserAttribute(this@SplashScreenActivity,
                                "is_vehicle_exist",
                                result.data.isNullOrEmpty().not())
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on every resume, so the permission prompt and routing run again each time the splash
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        startTimer()
    }

    private fun startTimer() {

        // Which of these callbacks runs is decided by askPermissions. onFinish and onDenied wait
        // three seconds before routing, onRequest routes at once, onGranted only shows a dialog,
        // and onCancel only logs a MoEngage event.
        askPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE)) {
            onCancel {
                // Logs a "Pop Up Tracking" event with the page, access area and reason as key and
                // value pairs.
                setMoengageLogEvent("Pop Up Tracking") {
                    this.add("current_page" to "SplashScreen")
                    this.add("user_access" to "HOME")
                    this.add("show_reason" to "CONFIRM_PERMISSION_USE_LOCATION_CALL")
                }
            }
            onFinish {
                this@SplashScreenActivity.launch {
                    // Keeps the splash visible for three seconds before leaving it.
                    kotlinx.coroutines.delay(3000)
                    // A "type" key in the extras marks a launch from a push notification, which
                    // goes to handleNotificationBundle. Any other launch opens the home deep link
                    // with type=firstLaunch and finishes, so Back does not return to the splash.
                    if (intent.extras != null && intent.extras!!.containsKey("type")) {
                        handleNotificationBundle(intent.extras)
                    } else {
                        this@SplashScreenActivity.openDeepLink("motorapp://home?type=firstLaunch")
                        finish()
                    }
                }
            }
            onRequest {
                this@SplashScreenActivity.launch {
                    if (intent.extras != null && intent.extras!!.containsKey("type")) {
                        handleNotificationBundle(intent.extras)
                    } else {
                        this@SplashScreenActivity.openDeepLink("motorapp://home?type=firstLaunch")
                        finish()
                    }
                }
            }
            onGranted {
                this@SplashScreenActivity.alert {
                    // The dialog's only button dismisses it and finishes the activity, so this
                    // path navigates nowhere.
                    message = "Untuk dapat menggunakan fitur ini membutuhkan permission Location , Call ,dan Storage agar bisa digunakan"
                    positiveButton(android.R.string.ok) {
                        it.dismiss()
                        finish()
                    }
                }.show()
            }
            onDenied {
                this@SplashScreenActivity.launch {
                    kotlinx.coroutines.delay(3000)
                    if (intent.extras != null && intent.extras!!.containsKey("type")) {
                        handleNotificationBundle(intent.extras)
                    } else {
                        this@SplashScreenActivity.openDeepLink("motorapp://home?type=firstLaunch")
                        finish()
                    }
                }
            }
        }

    }

    /**
     * Every extra is read as a nullable string. A null bundle leaves every value null, which falls
     * to the else branch and opens a generic "Notification" web view with empty content.
     */
    fun handleNotificationBundle(bundle: Bundle?) {
        val title = bundle?.getString("title")
        val body = bundle?.getString("body")
        val itemId = bundle?.getString("item_id")
        val notiType = bundle?.getString("type")
        val link = bundle?.getString("link")
        val image = bundle?.getString("image")
        val webViewUrl = bundle?.getString("webview_url")

        printLog("cek type notification = " + notiType)

        // When present, link and webview_url are each passed to handleLink before the type
        // dispatch, so both can be handled along with the screen started below.
        link?.let { handleLink(it) }
        webViewUrl?.let { handleLink(it) }

        // The built intent replaces the activity's own intent. A later onResume therefore reads
        // this new intent's extras instead of the original push extras.
        intent = when (notiType) {
            // testdrive, emergency, contact-us and the fallback branch all open WebViewActivity
            // with title, image and body, and differ only in the type label they pass.
            testDriveType -> {
                val data = bundleOf(
                    WebViewExtras.toolbarTitleKey to "",
                    WebViewExtras.typeKey to "Test Drive",
                    WebViewExtras.titleKey to title,
                    WebViewExtras.imageKey to image,
                    WebViewExtras.dataKey to body
                )
                intentFor<WebViewActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtras(data)
                }
            }
            serviceBookingType -> {
                val deeplink = "motorapp://servicebooking?type=detail&id=$itemId"
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            emergencyType -> {
                val data = bundleOf(
                    WebViewExtras.toolbarTitleKey to "",
                    WebViewExtras.typeKey to "Emergency",
                    WebViewExtras.titleKey to title,
                    WebViewExtras.imageKey to image,
                    WebViewExtras.dataKey to body
                )
                intentFor<WebViewActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtras(data)
                }
            }
            contactUsType -> {
                val data = bundleOf(
                    WebViewExtras.toolbarTitleKey to "",
                    WebViewExtras.typeKey to "Contact Us",
                    WebViewExtras.titleKey to title,
                    WebViewExtras.imageKey to image,
                    WebViewExtras.dataKey to body
                )
                intentFor<WebViewActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtras(data)
                }
            }
            // Passes only the link, so the web view loads the survey URL with no title, image or
            // body.
            surveyType -> {
                val data = bundleOf(
                    WebViewExtras.toolbarTitleKey to "",
                    WebViewExtras.linkKey to link
                )
                intentFor<WebViewActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtras(data)
                }
            }
            otherType -> {
                // Differs from the notification branch only in the query: type=push here and
                // type=notification there, both carrying item_id.
                val deeplink = "motorapp://notification?type=push&id=$itemId"
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            notificationType -> {
                val deeplink = "motorapp://notification?type=notification&id=$itemId"
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            newsType -> {
                // The news, event and promo branches share one feed detail deep link and change
                // only the category value.
                val deeplink = "motorapp://feeds?type=detail&category=news&id=$itemId"
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            eventType -> {
                val deeplink = "motorapp://feeds?type=detail&category=event&id=$itemId"
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            promoType -> {
                val deeplink = "motorapp://feeds?type=detail&category=promo&id=$itemId"
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            lifestyleType -> {
                // Takes the category from the field value, so the link reads category=lifestyle;
                // the tips branch builds category=tips the same way.
                val deeplink = "motorapp://feeds?type=detail&category=$lifestyleType&id=$itemId"
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            tipsType -> {
                val deeplink = "motorapp://feeds?type=detail&category=$tipsType&id=$itemId"
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(deeplink)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            // Both survey-emergency and survey-testdrive open WebViewActivity with a title and the
            // link, and no type, image or body.
            surveyEmergencyType -> {
                val data = bundleOf(
                    WebViewExtras.toolbarTitleKey to "",
                    WebViewExtras.titleKey to title,
                    WebViewExtras.linkKey to link
                )
                intentFor<WebViewActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtras(data)
                }
            }

            surveyTestDriveType -> {
                val data = bundleOf(
                    WebViewExtras.toolbarTitleKey to "",
                    WebViewExtras.titleKey to title,
                    WebViewExtras.linkKey to link
                )
                intentFor<WebViewActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtras(data)
                }
            }
            communityWebviewType -> {
                // Hands webview_url to the system as an ACTION_VIEW intent instead of
                // WebViewActivity, so any app that handles the URL can open it.
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(webViewUrl)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            else -> {

                // Any type not listed above, or a missing one, lands here and shows the
                // notification's title, image and body in a "Notification" web view.
                val data = bundleOf(
                    WebViewExtras.toolbarTitleKey to "",
                    WebViewExtras.typeKey to "Notification",
                    WebViewExtras.titleKey to title,
                    WebViewExtras.imageKey to image,
                    WebViewExtras.dataKey to body
                )
                intentFor<WebViewActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtras(data)
                }


            }
        }

        // Every branch sets FLAG_ACTIVITY_NEW_TASK, so the started screen runs in a new task when
        // one is needed.
        startActivity(intent)
    }
}
