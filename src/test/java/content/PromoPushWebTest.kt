/*
 * Checks the special promo list and detail, the push message service and what its notifications
 * open, and the community web screen, all under Robolectric. Tests that need a server start a
 * VehicleBackend and Koin first. Push tests instead deliver data through send, then inspect what
 * reached the shadowed NotificationManager, reading each notification's content PendingIntent back
 * as the Intent it saved. The view helpers walk a view tree by type, and link builds deep-link
 * intents aimed straight at one activity. tearDown stops Koin and the backend and empties the
 * payloads held by the MoengageHandler instance, which would otherwise carry into later tests.
 */
package content

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityBettermode
import id.co.sellara.mitsubishimotors.features.notif.NotificationActivity
import id.co.sellara.mitsubishimotors.features.pushnotification.MyFirebaseMessagingService
import id.co.sellara.mitsubishimotors.features.specialevent.SpecialPromoActivity
import id.co.sellara.mitsubishimotors.features.specialevent.model.SpecialPromoModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.idleUntil
import unnamed.CacheStore
import unnamed.MoengageHandler
import unnamed.NavigationEvent
import unnamed.SpecialPromoDetailFragment
import unnamed.SpecialEventModules
import unnamed.SpecialPromoAdapter
import unnamed.ViewModelModule
import unnamed.WebFragment
import unnamed.WebViewFragment
import unnamed.dataKey
import unnamed.networkModules
import unnamed.notificationModules
import unnamed.tag
import vehicles.VehicleBackend

/** Special promo list and detail, push messages and the notification they open, the community web view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PromoPushWebTest {

    /**
     * Null unless a test needs a server; tearDown stops it only when it is set.
     */
    private var backend: VehicleBackend? = null
    /**
     * A getter, so each access reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, in this order: Koin, then the backend if one was made, then the
     * payloads list of the process-wide MoengageHandler instance.
     */
    @After
    fun tearDown() {
        stopKoin()
        backend?.stop()
        MoengageHandler.getInstance().payloads.clear()
    }

    /**
     * Depth-first collection of every view of the given type. A match is returned without
     * searching its own children.
     */
    private fun <T : View> View.findAll(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findAll(type) }
        else -> emptyList()
    }

    /**
     * An EXACTLY measure spec, used to force a list to lay out at a fixed size.
     */
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    /**
     * A view intent for the deep link with its target class set, so Robolectric builds that
     * activity without resolving the intent.
     */
    private fun link(uri: String, type: Class<*>) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, type)

    /** The backend and the modules the special promo screens take. */
    private fun startPromoBackend() {
        // Koin gets the backend's application and the network, special-event and view-model
        // modules, the set shared by the promo screen tests.
        backend = VehicleBackend()
        startKoin {
            androidContext(backend!!.app)
            modules(networkModules + SpecialEventModules.modules + ViewModelModule.modules)
        }
    }

    private fun send(vararg data: Pair<String, String>) {
        // A fresh service is built and created for each message. The given pairs become the
        // RemoteMessage's data map, the part these tests vary.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())
    }

    @Test
    fun specialPromoListsTheServersPromosAndOpensOneInDetail() {
        startPromoBackend()
        // The bare promo link, limited to this package, must resolve through the manifest to
        // SpecialPromoActivity.
        val promo = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://promo")).setPackage(app.packageName)
        assertEquals(SpecialPromoActivity::class.java.name, app.packageManager.resolveActivity(promo, 0)!!.activityInfo.name)

        val activity = Robolectric.buildActivity(SpecialPromoActivity::class.java, link("sellara://promo", SpecialPromoActivity::class.java)).setup().get()
        // Looked up again on every call, picking the RecyclerView whose adapter is a
        // SpecialPromoAdapter; it is null until that list exists.
        fun list() = activity.window.decorView.findAll(RecyclerView::class.java).firstOrNull { it.adapter is SpecialPromoAdapter }
        assertTrue(idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 })
        // The list is measured and laid out at 1080 by 1920 so that it binds row views that
        // getChildAt can return.
        list()!!.run { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) }
        assertEquals("Paket servis hemat", (list()!!.adapter as SpecialPromoAdapter).getItem(0).title)
        assertTrue(list()!!.getChildAt(0).findAll(TextView::class.java).any { it.text == "Paket servis hemat" })

        // Tapping the first row must open SpecialPromoDetailFragment, which is then found by its
        // tag.
        list()!!.getChildAt(0).performClick()
        fun detail() = activity.supportFragmentManager.findFragmentByTag(SpecialPromoDetailFragment.tag)?.view
        assertTrue(idleUntil { detail()?.findViewById<TextView>(R.id.titleText)?.text == "Paket servis hemat" })
        // The start date is shown reformatted as day, short month and year; for example, a
        // start_date of 2025-01-01 becomes 01 Jan 2025.
        assertEquals("01 Jan 2025", detail()!!.findViewById<TextView>(R.id.dateText).text)
        // The description reaches the WebView as data passed to loadDataWithBaseURL.
        assertEquals("Paket servis berkala 4 tahun.", shadowOf(detail()!!.findViewById<WebView>(R.id.descriptionWebView)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun pushMessageShowsANotificationThatOpensTheNotificationsPage() {
        // The backend is signed in before Koin starts, as in the inbox test.
        backend = VehicleBackend().also { it.signIn() }
        startKoin {
            androidContext(backend!!.app)
            modules(networkModules + notificationModules)
        }
        // A push of type notification with item id 9001 and a title and body.
        send("type" to "notification", "item_id" to "9001", "title" to "Promo bulan ini", "body" to "Bunga 0% untuk Alpha")

        // Exactly one notification must be posted, and its title comes from the data's title.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Promo bulan ini", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The content intent is read back as the Intent it will send: a notification deep link
        // built from the type and the item id.
        val opened = shadowOf(shown.contentIntent).savedIntent
        assertEquals("sellara://notification?type=notification&id=9001", opened.dataString)
        // That link, limited to this package, must resolve to NotificationActivity.
        assertEquals(NotificationActivity::class.java.name,
            app.packageManager.resolveActivity(Intent(opened).setPackage(app.packageName), 0)!!.activityInfo.name)

        // Opened with the link, NotificationActivity starts a WebViewActivity carrying the
        // notification's title and body as extras, then finishes itself. The wait covers the load
        // that comes before the start.
        val activity = Robolectric.buildActivity(NotificationActivity::class.java, Intent(opened).setClass(app, NotificationActivity::class.java)).setup().get()
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("Promo bulan ini", page.getStringExtra(WebFragment.titleKey))
        assertEquals("Bunga 0% untuk Alpha", page.getStringExtra(WebFragment.DATA_KEY))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pushOfAPromoOpensItsFeedABookingItsDetailAndASurveyItsPage() {
        // Three pushes of different types, with no backend or Koin set up for them.
        send("type" to "promo", "item_id" to "1", "title" to "Promo")
        send("type" to "service-booking", "item_id" to "5", "title" to "Servis")
        send("type" to "survey", "title" to "Survei", "link" to "https://mobileapp.example/survey/3")
        // The notifications are sorted by title (Promo, Servis, Survei), so the destructuring gets
        // them in a known order whatever the posting order was.
        val (promo, booking, survey) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .sortedBy { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }.map { shadowOf(it.contentIntent).savedIntent }
        // The promo and the booking become detail deep links carrying the item id. The survey has
        // no item id and instead targets WebViewActivity directly, with its link as an extra.
        assertEquals("sellara://feeds?type=detail&category=promo&id=1", promo.dataString)
        assertEquals("sellara://servicebooking?type=detail&id=5", booking.dataString)
        assertEquals(WebViewActivity::class.java.name, survey.component!!.className)
        assertEquals("https://mobileapp.example/survey/3", survey.getStringExtra(WebFragment.LINK_KEY))
    }

    @Test
    fun pushOfAnEventOpensItsFeedInTheEventCategory() {
        // An event push uses the same feeds detail link as a promo, with category event.
        send("type" to "event", "item_id" to "4", "title" to "Pameran")
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("sellara://feeds?type=detail&category=event&id=4", shadowOf(shown.contentIntent).savedIntent.dataString)
    }

    @Test
    fun moengageCampaignPushGoesToMoengageAndShowsNoNotificationOfItsOwn() {
        // A data message whose push_from is moengage must reach MoengageHandler with its data
        // intact, while the app posts no notification of its own.
        send("push_from" to "moengage", "gcm_title" to "Promo")
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertEquals("Promo", MoengageHandler.getInstance().payloads.single()["gcm_title"])
    }

    @Test
    fun communityWebViewLoadsTheUrlOfItsLink() {
        // The community screen runs with no Koin graph; only CacheStore is initialised.
        CacheStore.init(app)
        // The link carries the page address as url, and the extra gives the label of the page's
        // link button.
        val activity = Robolectric.buildActivity(WebViewActivityBettermode::class.java,
            link("sellara://community?url=https://community.example/home", WebViewActivityBettermode::class.java)
                .putExtra(WebViewFragment.textDeeplinkKey, "Buka komunitas")).setup().get()
        fun page() = activity.supportFragmentManager.findFragmentByTag(WebViewFragment.tagName)?.view
        // The WebViewFragment is found by its tag name once its view exists.
        assertTrue(idleUntil { page() != null })
        assertEquals("https://community.example/home", shadowOf(page()!!.findAll(WebView::class.java).single()).lastLoadedUrl)

        // The link's button opens the link itself.
        val button = activity.window.decorView.findAll(Button::class.java).single { it.text == "Buka komunitas" }
        assertEquals(View.VISIBLE, button.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        button.performClick()
        // The click must start an activity whose data is the url from the link.
        assertEquals("https://community.example/home", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun promoLinkOfTypeDetailOpensThatPromoAtOnce() {
        startPromoBackend()
        // A link with type=detail and id=2 must open the detail fragment directly, without passing
        // through the list.
        val activity = Robolectric.buildActivity(SpecialPromoActivity::class.java,
            link("sellara://promo?type=detail&id=2", SpecialPromoActivity::class.java)).setup().get()
        fun detail() = activity.supportFragmentManager.findFragmentByTag(SpecialPromoDetailFragment.tag)?.view
        assertTrue(idleUntil { detail()?.findViewById<TextView>(R.id.titleText)?.text == "Diskon aksesoris Surabaya" })
    }

    /** A promo the list hands over without an id shows the promo it was handed. */
    @Test
    fun promoWithoutAnIdShowsTheDataItWasOpenedWith() {
        startPromoBackend()
        val activity = Robolectric.buildActivity(SpecialPromoActivity::class.java, link("sellara://promo", SpecialPromoActivity::class.java)).setup().get()
        val promo = SpecialPromoModel.Data(title = "Promo akhir tahun", start_date = "2025-01-01", description = "Diskon servis 10%.", promo_id = 0)
        // Calls navigate as the list would, with the promo under dataKey and both its promo_id and
        // the event's id set to 0. This is the case where the detail must show the handed promo as
        // it is.
        activity.navigate(NavigationEvent(SpecialPromoDetailFragment.tag, bundleOf(SpecialPromoDetailFragment.dataKey to promo), "0"))
        // A single idle of the main looper is enough for the fragment to be added and bound.
        shadowOf(Looper.getMainLooper()).idle()
        val detail = activity.supportFragmentManager.findFragmentByTag(SpecialPromoDetailFragment.tag)!!.requireView()
        assertEquals("Promo akhir tahun", detail.findViewById<TextView>(R.id.titleText).text)
        assertEquals("01 Jan 2025", detail.findViewById<TextView>(R.id.dateText).text)
        assertEquals("Diskon servis 10%.", shadowOf(detail.findViewById<WebView>(R.id.descriptionWebView)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun twoSurveyPushesEachOpenTheirOwnPage() {
        // Two surveys posted one after another must give two notifications whose content intents
        // keep their own links. Comparing as a set ignores the posting order.
        send("type" to "survey", "title" to "Survei A", "link" to "https://mobileapp.example/survey/1")
        send("type" to "survey", "title" to "Survei B", "link" to "https://mobileapp.example/survey/2")
        val links = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { shadowOf(it.contentIntent).savedIntent.getStringExtra(WebFragment.LINK_KEY) }
        assertEquals(setOf("https://mobileapp.example/survey/1", "https://mobileapp.example/survey/2"), links.toSet())
    }

    @Test
    fun notificationLinkWithoutANumericIdClosesTheScreen() {
        backend = VehicleBackend().also { it.signIn() }
        startKoin {
            androidContext(backend!!.app)
            modules(networkModules + notificationModules)
        }
        // A notification link whose id is not a number makes the screen finish during setup.
        val activity = Robolectric.buildActivity(NotificationActivity::class.java,
            link("sellara://notification?type=notification&id=abc", NotificationActivity::class.java)).setup().get()
        assertTrue(activity.isFinishing)
    }
}
