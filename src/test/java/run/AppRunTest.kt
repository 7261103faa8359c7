/*
 * Tests that launch the app from its splash screen against a StubServer, which is started once per
 * class and whose address is put in the system property api.base.url. settle runs the main looper,
 * follows each activity the current one starts, pushes it on stack, records the first intent whose
 * host is home, and prints the final screen's texts. startOpensHome then replays the steps named
 * in a system property, popping finished activities off stack. Teardown stops WebLink and Koin
 * after each test.
 */
package run

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bookings.call
import com.solrelio.weblink.sdk.WEBLINK
import id.co.sellara.mitsubishimotors.MyApp
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.SplashScreenActivity
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.home.HomeActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import shared.idleUntil
import stubserver.StubServer
import unnamed.CachePrefs
import java.util.concurrent.TimeUnit

/**
 * Runs the app as a user would: from its launcher, against stubs/server, printing what each screen shows.
 * Steps (system property `steps`, `;`-separated): `link:<uri>`, `tap:<id>`, `type:<id>=<text>`, `wait:<ms>`, `back`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class)
class AppRunTest {

    @Test
    fun startOpensHome() {
        // Permissions are granted before the splash is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)
        var activity: Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The splash must show the app's name as some view's text.
        assertTrue(texts(activity.window.decorView).any { it.endsWith(": " + activity.getString(R.string.app_name)) })
        activity = settle(activity)
        // The first intent with host home that settle saw must be the first-launch deep link.
        assertEquals("motorapp://home?type=firstLaunch", home?.dataString)
        assertTrue(stack.any { it is HomeActivity })
        // A missing property gives no steps. For example, "tap:x;wait:500" gives two steps.
        val steps = System.getProperty("steps").orEmpty().split(';').filter { it.isNotBlank() }
        for (step in steps) {
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            println("== $step")
            // An unknown verb does nothing, and the screen is still settled.
            when (verb) {
                "link" -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                "tap" -> view(activity, arg).performClick()
                "type" -> (view(activity, arg.substringBefore('=')) as EditText).setText(arg.substringAfter('='))
                "wait" -> ShadowLooper.idleMainLooper(arg.toLong(), TimeUnit.MILLISECONDS)
                "back" -> activity.onBackPressed()
            }
            // A step that finished the current activity returns to the one below it, as long as
            // one exists.
            if (activity.isFinishing && stack.size > 1) { stack.removeAt(stack.size - 1); activity = stack.last() }
            activity = settle(activity)
        }
    }

    @Test
    fun homeShowsTheThematicEvents() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)
        settle(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        // Home is found in the stack that settle filled.
        val home = stack.first { it is HomeActivity }
        // The backend's thematic UI has one event: its section shows, with the event as its one row.
        assertTrue(idleUntil(10_000) { home.findViewById<View>(R.id.constraintTorh).visibility == View.VISIBLE })
        assertEquals(1, home.findViewById<RecyclerView>(R.id.recyclerViewTorh).adapter!!.itemCount)
    }

    @Test
    fun startKeepsTheSignedInSessionToken() {
        // Registers a user on the stub server directly to get a token the server accepts.
        val token = server.call("POST", "user/register", """{"email":"rina@example.com","password":"secret1"}""", null)
            .getAsJsonObject("data").get("token").asString
        CachePrefs.setSessionToken(token)
        CachePrefs.setCachedData(ProfileModel.Data(fullname = "Rina"))
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        // The wait ends early only if the splash changes the token. Otherwise it uses its full
        // 3_000 before the token is checked.
        idleUntil(3_000) { CachePrefs.sessionToken != token } // the vehicle check answers well within this
        assertEquals(token, CachePrefs.sessionToken)
        // Clears the seeded session and profile so they do not reach later tests through
        // CachePrefs.
        CachePrefs.setSessionToken(null); CachePrefs.setCachedData<Any?>(null)
    }

    @Test
    fun serviceBookingPushOpensTheBookingWithItsId() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)
        // Mimics a push notification opening the splash with a type and an item id.
        val push = Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java)
            .putExtra("type", "service-booking").putExtra("item_id", "5")
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, push).setup().get()
        // Four seconds of looper time let the splash route the push before its started activity is
        // read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals("5", shadowOf(splash).nextStartedActivity.data?.getQueryParameter("id"))
    }

    /**
     * Set by settle to the first started intent whose data host is home. It stays null until then.
     */
    private var home: Intent? = null
    /**
     * Activities built during the test, with the top one last.
     */
    private val stack = mutableListOf<Activity>()

    /**
     * Lets the main looper run, follows each activity the current one starts (through the manifest's intent filters),
     * and prints the screen it ends on. A screen whose class is not built yet ends the walk, with its name printed.
     */
    private fun settle(start: Activity): Activity {
        var activity = start
        // The identity check keeps the current top from being pushed twice when settle is called
        // on it again.
        if (stack.lastOrNull() !== start) stack.add(start)
        while (true) {
            // Runs the main looper, including work posted with delays of up to four seconds,
            // before looking for a started activity.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
            val intent = shadowOf(activity).nextStartedActivity ?: break
            if (home == null && intent.data?.host == "home") home = intent
            // An explicit component is used as is. An implicit intent, such as a deep link, is
            // resolved through the package manager, and an unresolvable intent ends the walk.
            val name = intent.component?.className
                ?: activity.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: break
            val type = runCatching { Class.forName(name) }.getOrNull()
            if (type == null) { println("-> $name (not built)"); break }
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(type as Class<Activity>, intent).setup().get()
            stack.add(activity)
        }
        println("-- ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach(::println)
        return activity
    }

    /** The texts a screen shows, each as `<view id or type>: <text>`. */
    private fun texts(view: View): List<String> {
        // Hidden views, and everything under them, add no lines.
        if (!view.isShown) return emptyList()
        // The name lookup can throw for an id outside the resources. The view's class name is then
        // used instead.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val own = if (view is TextView && view.text.isNotBlank()) listOf("${id ?: view.javaClass.simpleName}: ${view.text}") else emptyList()
        // Depth first: a view's own text comes before its children's, in child order.
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /**
     * The id is given by its resource name and looked up in the activity's package.
     */
    private fun view(activity: Activity, id: String): View =
        activity.findViewById(activity.resources.getIdentifier(id, "id", activity.packageName))

    @After
    fun stop() {
        // Wrapped in runCatching, so an exception from stopping WebLink does not fail the
        // teardown.
        runCatching { WEBLINK.getInstance().stop() } // HomeActivity starts WebLink; the car-screen tests start their own
        // Stopping Koin lets the next test's application start Koin afresh.
        stopKoin()
    }

    companion object {
        /**
         * Shared by every test in the class. It is started before the first test and stopped after
         * the last.
         */
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start()
            // The stub server's address is published before any app is built and cleared in
            // stopServer.
            System.setProperty("api.base.url", server.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("api.base.url")
        }
    }
}
