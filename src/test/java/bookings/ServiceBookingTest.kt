/*
 * Runs the service-booking flow under Robolectric against a local stub HTTP server. Each test
 * starts from a fresh Koin graph aimed at that server and a session token from a newly registered
 * user. The view-model tests call suspend methods inside runBlocking, then pump the paused main
 * looper with idle until a LiveData value appears, and assert on that value. The coupon-screen
 * tests build AvailableCouponsActivity for service 1 and lay out its RecyclerView by hand so row
 * holders exist. start must run before any request that needs the token, and stopApp closes the
 * server after each test.
 */
package bookings

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.model.AvailableCouponsModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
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
import unnamed.BookingSummary
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.GetVehicleModules
import unnamed.HistoryModules
import unnamed.NavigationTabs
import unnamed.ResultEvent
import unnamed.koinModules
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** Classic service booking: the booking view model books a service with a coupon; the coupon screen lists coupons for the service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ServiceBookingTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly started
     * server.
     */
    private val server = StubServer.start()
    /**
     * Set only in start; call checks isInitialized, so the register request in start goes out
     * without a token header.
     */
    private lateinit var token: String

    private fun call(method: String, path: String, body: String? = null): JsonObject =
        server.call(method, path, body, if (::token.isInitialized) token else null)

    @Before
    fun start() {
        // The app's API base-URL setting is aimed at the stub before the Koin graph is started.
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // VehicleModules is internal to the app's compilation unit; MyApp joins these same modules.
        val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
        startKoin { androidContext(app); modules(koinModules + GetVehicleModules.modules + vehicleModules + HistoryModules.modules) }
        // The register reply carries the session token at data.token; every later call sends it.
        token = call("POST", "user/register", """{"email":"rina@example.com","password":"secret1"}""")
            .getAsJsonObject("data").get("token").asString
        CacheStore.init(app)
        // Stores the same token the call helper uses in the app's cached preferences, once the
        // cache has been initialised.
        CachePrefs.instance.setSessionToken(token)
    }

    @After
    fun stop() = stopApp(server)

    /**
     * Checks the condition before each round, so a condition that already holds costs no idling.
     * After 200 rounds, each with a 20 ms sleep, it gives up silently and leaves the assertion
     * that follows to report the failure.
     */
    private fun idle(until: () -> Boolean) {
        repeat(200) { if (until()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /**
     * The date is the next Monday formatted dd-MM-yyyy. TemporalAdjusters.next is strictly after
     * today, so a run on a Monday books the Monday seven days later.
     */
    private fun booking(vehicleId: String, time: String, coupon: String?) = ServiceBookingPost(vehicleId, "1", 1, 12,
        LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
        time, "Ganti oli", coupon_name = coupon)

    @Test
    fun bookingWithCouponIsListedInProgress() {
        // Registers a vehicle at the stub and takes its data.data_id as the id the booking refers
        // to.
        val vehicleId = call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""").getAsJsonObject("data").get("data_id").asString
        val vm: BookingSummary = GlobalContext.get().get()
        runBlocking { vm.onSubmitServiceBooking(booking(vehicleId, "10:00", "GRATISOLI")) }
        idle { vm.navigation.value != null }
        // The expected state is built by a second booking call with the same arguments, which must
        // produce an equal post.
        assertEquals(BookingSummary.UiState.SuccessAdd(booking(vehicleId, "10:00", "GRATISOLI")), vm.navigation.value)

        // Page 1 is the list the test expects the new booking in, matching the test's name.
        runBlocking { vm.getListServiceBooking(1) }
        idle { vm.serviceBookings.value != null }
        // Exactly one booking exists, the one just submitted.
        assertEquals(1, vm.serviceBookings.value!!.size)
        assertEquals(false, vm.isEmpty.value)
    }

    @Test
    fun unknownCouponShowsServerMessage() {
        val vehicleId = call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""").getAsJsonObject("data").get("data_id").asString
        val vm: BookingSummary = GlobalContext.get().get()
        // The stub does not know this coupon, so the submission should fail with the server's
        // message.
        runBlocking { vm.onSubmitServiceBooking(booking(vehicleId, "10:00", "TIDAKADA")) }
        idle { vm.errorEventData.value != null }
        assertEquals("Kupon tidak valid", (vm.errorEventData.value as ResultEvent.Error).message)
        // A failed submission leaves navigation unset.
        assertTrue(vm.navigation.value == null)
    }

    @Test
    fun plateCheckPassesOnlyAWellFormedPlate() {
        val vm: BookingSummary = GlobalContext.get().get()
        // The first idle waits for any result and expects false for the malformed plate. The
        // second waits specifically for true after the well-formed one.
        vm.checkPlateNumber("12 ABC")
        idle { vm.dialogIsDismissed.value != null }
        assertEquals(false, vm.dialogIsDismissed.value)
        vm.checkPlateNumber("D 1234 AB")
        idle { vm.dialogIsDismissed.value == true }
        assertEquals(true, vm.dialogIsDismissed.value)
    }

    @Test
    fun chosenCouponIsHandedBack() {
        // service_id 1 selects which service's coupons the screen asks the server for.
        val intent = Intent(RuntimeEnvironment.getApplication(), AvailableCouponsActivity::class.java).putExtra("service_id", 1)
        val activity = Robolectric.buildActivity(AvailableCouponsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_coupons)
        // Rows arrive asynchronously from the server, so the test waits until the adapter reports
        // some.
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        // findViewHolderForAdapterPosition only finds holders for laid-out rows, so the list is
        // measured and laid out at 1000 by 2000 first.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertTrue(list.adapter!!.itemCount > 0)

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)) // past the click throttle
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.tv_use_now).performClick()
        // Tapping the first row's use-now button finishes the screen with RESULT_OK and the coupon
        // name in the coupon extra.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("GRATISOLI", shadowOf(activity).resultIntent.getStringExtra("coupon"))
    }

    @Test
    fun couponWithoutEndDateIsListed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AvailableCouponsActivity::class.java).putExtra("service_id", 1)
        val activity = Robolectric.buildActivity(AvailableCouponsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_coupons)
        (list.adapter as unnamed.CouponAdapter).setCoupons(listOf(AvailableCouponsModel.Data(coupon_name = "TANPABATAS", end_at = null)))
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // A coupon whose end_at is null is still bound, and its expiry text is empty.
        assertEquals("", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.TextView>(R.id.tv_expiry).text.toString())
    }
}
