/*
 * Robolectric tests of the screens after sign-up: the slide pager, its Next and skip buttons, and
 * the tutorial home. Each test signs in against the stub server through AccountsBackend.signIn,
 * which stores the token and profile in CachePrefs. The test then opens a screen and waits for
 * data to load. The local waitFor also advances the main looper clock by 200ms on each poll, so
 * the screens' delays elapse.
 */
package accounts

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.home.HomeActivity
import id.co.sellara.mitsubishimotors.features.home.tutorial.DummyHomeActivity
import id.co.sellara.mitsubishimotors.features.slidingInformation.SlidingInformationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import unnamed.AppModules
import unnamed.GetProfileModules
import unnamed.GetVehicleModules
import unnamed.HomeModule
import unnamed.LoginModules
import unnamed.ViewModelModule
import unnamed.feedsModules
import unnamed.koinModules
import unnamed.notificationModule
import java.time.Duration
import java.util.concurrent.TimeUnit

/** After sign-up: the server's slides, paged with Next, lead a first-time user to the tutorial home and its dashboard. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingScreensTest {
    private val backend = AccountsBackend()

    /**
     * Koin starts with the full module set for each test instance, because the slide and home
     * screens inject from several features.
     */
    init {
        startKoin {
            androidContext(backend.app)
            modules(koinModules + AppModules.modules + LoginModules.modules + GetVehicleModules.modules + HomeModule.modules + feedsModules +
                notificationModule + GetProfileModules.modules + ViewModelModule.modules)
        }
    }

    /**
     * Koin is stopped before the server.
     */
    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /** Waits with the clock running (the screens wait with coroutine delays). */
    private fun waitFor(done: () -> Boolean) = backend.waitFor { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); done() }

    @Test
    fun slidesThenNextToTutorialHome() {
        // signIn() defaults to a complete profile, with province and city set.
        val token = backend.signIn().token!!
        // isFirstTime makes the last Next lead to the tutorial home, as checked below.
        val intent = Intent(backend.app, SlidingInformationActivity::class.java).putExtra("token", token).putExtra("isFirstTime", true)
        val screen = Robolectric.buildActivity(SlidingInformationActivity::class.java, intent).setup().get()
        // The adapter is set only after the slides have loaded from the server.
        waitFor { screen.findViewById<ViewPager2>(R.id.slide_view_pager).adapter != null }
        // Each title is read after the click, so the list holds the pages reached, not the pages
        // left.
        val titles = (1..3).map {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
            screen.findViewById<Button>(R.id.btn_next).performClick()
            screen.findViewById<TextView>(R.id.slide_title).text.toString()
        }
        // The third click finds the pager on its last page. The title stays "Dealer", and the
        // click starts the next activity instead.
        assertEquals(listOf("Booking Servis", "Dealer", "Dealer"), titles)
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(DummyHomeActivity::class.java.name, next.component?.className)
        // The default is true, so the extra must be present and false.
        assertFalse(next.getBooleanExtra("isOpenCommunity", true))
    }

    @Test
    fun skipOpensHomeWithTheWelcomeNote() {
        // No isFirstTime extra here, unlike the Next test.
        val intent = Intent(backend.app, SlidingInformationActivity::class.java).putExtra("token", backend.signIn().token!!)
        val screen = Robolectric.buildActivity(SlidingInformationActivity::class.java, intent).setup().get()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.button_lewati).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        assertEquals("After-Registration", next.getStringExtra("Welcome_note_type"))
        // The default is false, so this passes only if the flag was put explicitly.
        assertTrue(next.getBooleanExtra("Welcome_note", false))
    }

    @Test
    fun tutorialHomeShowsThematicGreeting() {
        backend.signIn()
        // Opens with no intent extras. It relies on the session stored by signIn.
        val screen = Robolectric.buildActivity(DummyHomeActivity::class.java).setup().get()
        waitFor { screen.findViewById<TextView>(R.id.textViewGreetings)?.text?.toString() == "Selamat datang" }
        // The name shown is the profile name that signIn created on the server.
        assertEquals("Budi Santoso", screen.findViewById<TextView>(R.id.textViewUser).text.toString())
    }

    @Test
    fun tutorialHomeListsTheThematicEvents() {
        backend.signIn()
        val screen = Robolectric.buildActivity(DummyHomeActivity::class.java).setup().get()
        // Looks the view up again on each call, since it may appear only after data loads.
        fun list() = screen.findViewById<RecyclerView>(R.id.recyclerViewTorh)
        waitFor { (list()?.adapter?.itemCount ?: 0) > 0 }
        // Without a measure and layout pass, the RecyclerView binds no children and getChildAt(0)
        // would be null.
        list().run { measure(0, 0); layout(0, 0, 1000, 500) }
        assertEquals("Pameran", list().getChildAt(0).findViewById<TextView>(R.id.tvItemTitle).text.toString())
    }
}
