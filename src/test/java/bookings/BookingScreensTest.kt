/*
 * Opens booking screens directly under Robolectric in paused looper mode, so queued main-thread
 * work runs only when a test idles the looper. The select-booking tests build
 * SelectServiceBookingActivity from a link carrying a dealer JSON, check the link each button
 * starts, and use no backend. Only the detail test points ApiConfig at the stub server, starts
 * Koin and books a test drive through the server. It then checks that the detail fragment shows
 * the booking and opens the cancel form. The last test calls the cancel deadline check on a bare
 * fragment.
 */
package bookings

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.google.gson.JsonObject
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.SelectServiceBookingActivity
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDriveModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import shared.stopApp
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CachePrefs
import unnamed.CancelBookingFragment
import unnamed.CancelBookingModules
import unnamed.CacheStore
import unnamed.GetVehicleModules
import unnamed.TestDriveDetailFragment
import unnamed.TestDriveModuleSet
import unnamed.koinModules
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** Booking screens that open on their own: choosing the booking kind, and a test drive's detail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BookingScreensTest {
    private val server = StubServer.start()
    private lateinit var token: String

    private fun call(method: String, path: String, body: String? = null): JsonObject =
        server.call(method, path, body, if (::token.isInitialized) token else null)

    @After
    fun stop() = stopApp(server)

    @Test
    fun plainServiceBookingKeepsTheDealer() {
        val dealer = """{"dealer_id":1,"rsb_dealer_status":true}"""
        // The dealer JSON is percent-encoded into the query so its quotes and braces survive, and
        // setClass pins the intent to the activity under test.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://selectservicebooking?dealer=" + Uri.encode(dealer)))
            .setClass(RuntimeEnvironment.getApplication(), SelectServiceBookingActivity::class.java)
        val activity = Robolectric.buildActivity(SelectServiceBookingActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the click throttle

        activity.findViewById<android.view.View>(R.id.imb_service_booking).performClick()
        // The service booking button starts the real-time booking form with service_selected=1 and
        // the same dealer.
        assertEquals("sellara://realtimebookingadd?service_selected=1&dealer=$dealer", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A dealer that takes real-time bookings goes to the real-time form.
        activity.findViewById<android.view.View>(R.id.imb_service_rtb).performClick()
        assertEquals("sellara://realtimebookingadd?service_selected=0&dealer=$dealer", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun dealerNameWithAmpersandArrivesWhole() {
        // An unencoded "&" in the nickname would split the dealer parameter of the started link;
        // getQueryParameter must give back the whole JSON.
        val dealer = """{"dealer_id":2,"nickname":"Sinar & Jaya","rsb_dealer_status":true}"""
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://selectservicebooking?dealer=" + Uri.encode(dealer)))
            .setClass(RuntimeEnvironment.getApplication(), SelectServiceBookingActivity::class.java)
        val activity = Robolectric.buildActivity(SelectServiceBookingActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        activity.findViewById<android.view.View>(R.id.imb_service_rtb).performClick()
        assertEquals(dealer, shadowOf(activity).nextStartedActivity.data!!.getQueryParameter("dealer"))
    }

    @Test
    fun testDriveDetailShowsTheServersBooking() {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // Koin is started only in this test, while stopApp runs after every test.
        startKoin { androidContext(app); modules(koinModules + GetVehicleModules.modules + TestDriveModuleSet.modules + CancelBookingModules.modules) }
        token = call("POST", "user/register", """{"email":"rina@example.com","password":"secret1"}""").getAsJsonObject("data").get("token").asString
        CacheStore.init(app)
        CachePrefs.instance.setSessionToken(token)
        // Going seven days ahead and then to the next Monday lands 8 to 14 days away: from a
        // Monday, +7 is a Monday and the next one is 14 days out; from a Tuesday it is 13.
        val date = LocalDate.now().plusDays(7).with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        val id = call("POST", "testdrive", """{"name":"Rina","email":"rina@example.com","phone":"0812","address":"Jl. Mawar 1",
            "brand_id":"1","dealer_id":"1","date":"$date","time":"10:00"}""").getAsJsonObject("data").get("data_id").asInt

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = TestDriveDetailFragment.newInstance(bundleOf("data" to TestDriveModel.Data(testdrive_id = id)))
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val status = host.findViewById<TextView>(R.id.td_detail_status)
        // Polls up to 200 times, idling the looper and sleeping 20 ms, until the status is set.
        // After that each remaining round returns at once, so the sleeps add up to about four
        // seconds at most.
        repeat(200) { if (status.text.isNotEmpty()) return@repeat; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        assertEquals("new", status.text.toString())
        assertEquals(call("GET", "testdrive/$id").getAsJsonObject("data").get("dealer_name").asString,
            host.findViewById<TextView>(R.id.td_detail_dealer_name).text.toString())
        // For a new booking, cancel is enabled and rating is not.
        assertTrue(host.findViewById<Button>(R.id.td_detail_cancel).isEnabled)
        assertFalse(host.findViewById<Button>(R.id.td_detail_btn_rating).isEnabled)
        // Cancel opens the cancel form inside the detail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        host.findViewById<Button>(R.id.td_detail_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cancel form is placed inside the detail's own container instead of a new screen.
        assertTrue(host.supportFragmentManager.findFragmentById(R.id.td_detail_container) is CancelBookingFragment)
    }

    @Test
    fun cancellingClosesAt19TwoDaysBefore() {
        // Built without a host, so isBeforeDeadline runs with no view or activity attached.
        val fragment = TestDriveDetailFragment()
        val f = DateTimeFormatter.ofPattern("dd-MM-yyyy")
        // If the deadline is 19:00 two days before, as the test name says, a booking three days
        // out at 10:00 has its deadline tomorrow evening, still ahead. A booking one day out had
        // its deadline yesterday evening. Text that does not parse as a date also counts as past.
        assertTrue(fragment.isBeforeDeadline(LocalDate.now().plusDays(3).format(f) + " 10:00"))
        assertFalse(fragment.isBeforeDeadline(LocalDate.now().plusDays(1).format(f) + " 10:00"))
        assertFalse(fragment.isBeforeDeadline("besok pagi"))
    }
}
