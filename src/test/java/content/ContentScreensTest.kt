/*
 * Drives four content screens under Robolectric: a web screen opened by a deep link, the
 * notification inbox, the leave-a-message form and the promo detail. Fragment tests go through
 * show, which builds a ContentHost and swaps the fragment into its container. The view-tree
 * helpers then pick views by type rather than by id. Tests that need a server create a
 * VehicleBackend and start Koin first, and tearDown stops both after each test. Each asynchronous
 * load is awaited with idleUntil before it is asserted on.
 */
package content

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV3
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import shared.idleUntil
import unnamed.BaseActivity
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.ContactUsKoinModules
import unnamed.LeaveMsgFragment
import unnamed.NavigationRouter
import unnamed.NotificationAdapter
import unnamed.NotificationContainerFragment
import unnamed.PromoDetailFragment
import unnamed.ViewModelModule
import unnamed.WebFragment
import unnamed.feedsModules
import unnamed.networkModules
import unnamed.notificationModules
import vehicles.VehicleBackend

/** A screen of the app's theme that shows one fragment, as home shows its tabs. */
class ContentHost : BaseActivity() {
    /**
     * setTheme comes before super.onCreate because Android needs the theme in place before any
     * views are created. The only content is a FrameLayout carrying R.id.container, the id that
     * show replaces fragments into.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
    }
}

/** Web content, the notification inbox, leave a message and promo detail, each as the app shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentScreensTest {

    /**
     * Only tests that need a server set this; it stays null otherwise, and tearDown then skips
     * stopping it.
     */
    private var backend: VehicleBackend? = null

    /**
     * Runs after every test. Koin is stopped so the next test's startKoin begins with an empty
     * global context, and the backend is shut down when one was made.
     */
    @After
    fun tearDown() {
        stopKoin()
        backend?.stop()
    }

    /**
     * Builds a fresh ContentHost through its whole lifecycle and puts the fragment into its
     * container. commitNow makes the fragment's view exist before this returns, so callers can
     * call requireView at once; the same fragment is returned for chaining.
     */
    private fun show(fragment: Fragment): Fragment {
        val host = Robolectric.buildActivity(ContentHost::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        return fragment
    }

    /**
     * Walks the view tree depth first and collects every view of the given type in child order. A
     * matching view is returned alone and its children are not searched, so a ScrollView holding
     * two TextViews yields the ScrollView for View but both TextViews for TextView.
     */
    private fun <T : View> View.findAll(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findAll(type) }
        else -> emptyList()
    }

    /**
     * Reified shorthand for findAll, so a test can write find<WebView>().
     */
    private inline fun <reified T : View> View.find(): List<T> = findAll(T::class.java)

    @Test
    fun webScreenLoadsTheUrlOfItsLink() {
        // The web screen runs with no Koin graph; only CacheStore is initialised, with the
        // application.
        CacheStore.init(RuntimeEnvironment.getApplication())
        // The page address rides in the link's url query parameter. setClass sends the view intent
        // straight to WebViewActivityV3 instead of resolving it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("motorapp://webview?url=https://mobileapp.example/news/7"))
            .setClass(RuntimeEnvironment.getApplication(), WebViewActivityV3::class.java)
        val activity = Robolectric.buildActivity(WebViewActivityV3::class.java, intent).setup().get()
        // The WebFragment is looked up by its tag, and its view may only appear after more looper
        // work, hence the wait.
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag(WebFragment.className)?.view != null })
        val web = activity.supportFragmentManager.findFragmentByTag(WebFragment.className)!!.requireView().find<WebView>().single()
        // The single WebView must have loaded exactly the url parameter, unchanged.
        assertEquals("https://mobileapp.example/news/7", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun inboxListsTheServersNotificationsInItsTabs() {
        // The backend is signed in before Koin starts, so the network modules run against a
        // session.
        backend = VehicleBackend().also { it.signIn() }
        startKoin {
            androidContext(backend!!.app)
            modules(networkModules + notificationModules)
        }
        val page = show(NotificationContainerFragment.newInstance())
        // Tab titles are read off the single TabLayout in index order, and these four must appear
        // in exactly this order.
        assertEquals(listOf("Promo", "Reminder", "Order", "Community"),
            page.requireView().find<TabLayout>().single().let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text } })
        // Each tab holds its own RecyclerView. The wait ends once any NotificationAdapter among
        // them has at least one item.
        assertTrue(idleUntil {
            page.requireView().find<RecyclerView>().any { (it.adapter as NotificationAdapter).itemCount > 0 }
        })
        // The first list that has items is taken as the promo tab. Its first item must carry the
        // server's promo title.
        val promo = page.requireView().find<RecyclerView>().first { it.adapter!!.itemCount > 0 }.adapter as NotificationAdapter
        assertEquals("Promo bulan ini", promo.getItem(0).title)
    }

    @Test
    fun leaveMessageStopsAtAnEmptyNameThenSendsAndLeadsHome() {
        backend = VehicleBackend()
        // There is no sign-in here; instead, an empty session token is stored.
        CachePrefs.setSessionToken("")
        val routes = mutableListOf<String>()
        // A dynamic proxy stands in for NavigationRouter. Every call on it records only the method
        // name and returns null, so no screen opens and the test can check what was routed.
        val router = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NavigationRouter::class.java)) { _, method, _ ->
            routes += method.name; null
        } as NavigationRouter
        startKoin {
            androidContext(backend!!.app)
            // The proxy is bound as a Koin single, so the fragment gets the recording router when
            // it asks for a NavigationRouter.
            modules(networkModules + ContactUsKoinModules.modules + module { single { router } })
        }
        val view = show(LeaveMsgFragment.newInstance()).requireView()
        fun field(id: Int, text: String) = view.findViewById<EditText>(id).setText(text)
        // Every field except the name is filled, so the first submit can only fail on the name.
        field(R.id.etAddress, "Jl. Merdeka 1"); field(R.id.etEmail, "budi@example.com")
        field(R.id.etPhoneNumber, "0812345678"); field(R.id.etMessage, "Halo")

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the submit button takes one tap in 1.5 s
        view.findViewById<Button>(R.id.btnSubmit).performClick()
        // The rejection must appear as a toast with exactly this text, and no route may be taken.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Name cannot be empty" })
        assertTrue(routes.isEmpty())

        field(R.id.etName, "Budi")
        // Idling two more seconds gets past the throttle window started by the first tap, so the
        // second click is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.findViewById<Button>(R.id.btnSubmit).performClick()
        // A successful send must produce exactly one router call, navigate.
        assertTrue(idleUntil { routes == listOf("navigate") })
    }

    @Test
    fun promoDetailShowsTheBannerAndItsDescription() {
        // The banner is handed over whole with no id, so no backend or Koin graph is started. Its
        // description is HTML.
        val banner = BannerModel.Data(title = "Diskon Servis", start_date = "2026-12-01", description = "<p>Potongan 20%</p>")
        val view = show(PromoDetailFragment.newInstance(banner, null)).requireView()
        assertTrue(view.find<TextView>().any { it.text == "Diskon Servis" })
        // The description reaches the WebView unchanged through loadDataWithBaseURL.
        assertEquals("<p>Potongan 20%</p>", shadowOf(view.find<WebView>().single()).lastLoadDataWithBaseURL.data)
    }

    /** A promo loaded by its id, its view made again (back from another screen): the held promo and the new answer both fill it. */
    @Test
    fun promoDetailLoadedByIdIsShownAgainWhenItsViewIsMadeAgain() {
        backend = VehicleBackend()
        // Only the id "1" is given below, so the promo has to come through the network, feeds and
        // view-model modules.
        startKoin { androidContext(backend!!.app); modules(networkModules + feedsModules + ViewModelModule.modules) }
        val fragment = show(PromoDetailFragment.newInstance(null, "1"))
        fun scroll() = fragment.requireView().find<ScrollView>().single()
        // The wait looks only inside the single ScrollView, the area the promo content fills.
        assertTrue(idleUntil { scroll().find<TextView>().any { it.text == "Bunga 0% Alpha" } })
        // Detaching and then attaching destroys and recreates the fragment's view, while the
        // fragment instance and what it holds stay.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The ScrollView's first child right after recreation is kept, to tell it apart from the
        // one built by the fresh answer.
        val held = scroll().getChildAt(0)
        // The wait passes once a different child object has taken its place, which shows the new
        // answer refilled the view.
        assertTrue(idleUntil { scroll().getChildAt(0) !== held })
        // Exactly one child shows that the refill replaced the content rather than adding to it.
        assertEquals(1, scroll().childCount)
        assertTrue(scroll().find<TextView>().any { it.text == "Bunga 0% Alpha" })
    }
}
