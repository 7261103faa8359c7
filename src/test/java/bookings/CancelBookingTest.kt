/*
 * Drives the cancel-booking screen against a local stub server. Setup registers a user, stores the
 * session token in the app's cache and starts Koin with the stub's base URL set. The test then
 * creates a test-drive booking through the stub's API, opens the screen for that booking, picks
 * the last listed reason with typed text and submits. The outcome is checked by reading the
 * booking back from the same stub. The main looper is paused, so the test pumps it by hand until
 * the list fills or the screen finishes.
 */
package bookings

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.cancelbooking.CancelBookingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.CachePrefs
import unnamed.CancelBookingModules
import org.koin.android.ext.koin.androidContext
import unnamed.koinModules
import org.koin.core.context.startKoin
import shared.stopApp
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** Cancelling a test drive: the form lists the server's reasons and the chosen one cancels the booking. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CancelBookingTest {
    /**
     * Started when the instance is built, so each test method gets its own stub; its base URL
     * feeds both ApiConfig and the direct calls.
     */
    private val server = StubServer.start()
    /**
     * Set in start() from the register response; call() checks isInitialized, so the register
     * request itself goes out with a null token.
     */
    private lateinit var token: String

    private fun call(method: String, path: String, body: String? = null): JsonObject =
        server.call(method, path, body, if (::token.isInitialized) token else null)

    @Before
    fun start() {
        // Set before Koin starts and before any screen is opened, so the app's requests go to the
        // stub.
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        startKoin { androidContext(app); modules(koinModules + CancelBookingModules.modules) }
        // The register response carries data.token; the same token goes to call() and to
        // CachePrefs, so the app and the test act as the same user.
        token = call("POST", "user/register", """{"email":"rina@example.com","password":"secret1"}""")
            .getAsJsonObject("data").get("token").asString
        CacheStore.init(app)
        CachePrefs.instance.setSessionToken(token)
    }

    @After
    fun stop() = stopApp(server)

    /**
     * Returns as soon as until() is true; otherwise it drains the main looper and sleeps 30 ms, up
     * to 100 times (about 3 s of waiting). It returns silently on timeout, so callers assert
     * afterwards.
     */
    private fun idle(until: () -> Boolean) {
        repeat(100) { if (until()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
    }

    @Test
    fun chosenReasonCancelsTestDrive() {
        // next() is strictly after today, so this is always a future Monday: from a Monday it
        // gives the Monday seven days on.
        val date = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        val id = call("POST", "testdrive", """{"name":"Rina","email":"rina@example.com","phone":"0812","address":"Jl. Mawar 1",
            "brand_id":"1","dealer_id":"1","date":"$date","time":"10:00"}""").getAsJsonObject("data").get("data_id").asString

        val intent = Intent(RuntimeEnvironment.getApplication(), CancelBookingActivity::class.java)
            .putExtra(CancelBookingActivity.TYPE_KEY, "test-drive").putExtra(CancelBookingActivity.ID_KEY, id)
        // setup() takes the activity through create, start and resume with the intent's type and
        // id extras.
        val activity = Robolectric.buildActivity(CancelBookingActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        // A manual measure and layout at 1000x2000 makes the RecyclerView create view holders;
        // without it, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val count = list.adapter!!.itemCount
        // More than one reason is needed, because the last row is the one that takes typed text.
        assertTrue(count > 1)

        // The last reason takes the typed text.
        list.findViewHolderForAdapterPosition(count - 1)!!.itemView.performClick()
        activity.findViewById<EditText>(R.id.EdtOtherReasonCancelBooking).setText("Sudah beli mobil")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the submit button's click throttle
        activity.findViewById<android.view.View>(R.id.btnSubmitCancelBooking).performClick()
        // Submitting sends the cancel request in the background; the loop waits until the screen
        // finishes.
        idle { activity.isFinishing }

        assertTrue(activity.isFinishing)
        // The stub's record is the proof: status and cancel_reason must reflect the submitted
        // choice.
        val booking = call("GET", "testdrive/$id").getAsJsonObject("data")
        assertEquals("cancelled", booking.get("status").asString)
        assertEquals("Sudah beli mobil", booking.get("cancel_reason").asString)
    }
}
