/*
 * Checks the service-booking list tabs and the booking detail against a stub server. signIn
 * registers a user, caches its token and starts Koin with the base, vehicle, history and
 * VehicleModules modules. showList follows the app's main link from the container activity into
 * ServiceBookingActivity and turns the pager to the tab for a status. Tests seed vehicles and
 * bookings through call(), then wait with idleUntil for the list or detail to fill. The last test
 * drives BookingListAdapter alone, binding one holder to two rows in turn.
 */
package bookings

import android.app.Application
import android.os.Looper
import android.view.View
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBokingContainerActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBookingActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import shared.idleUntil
import shared.stopApp
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.BookingListAdapter
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.GetVehicleModules
import unnamed.HistoryModules
import unnamed.NavigationTabs
import unnamed.ServiceBookingAdapter
import unnamed.TabPagerAdapter
import unnamed.koinModules
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** The service booking list for one status, reached by home's shortcut link: the user's bookings from the server, a row opens its detail; none shows the empty view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ServiceBookingListTest {
    private val server = StubServer.start()
    private lateinit var token: String
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Always passes token, so it may run only after signIn; before that, reading the lateinit
     * property throws.
     */
    private fun call(method: String, path: String, body: String? = null): JsonObject = server.call(method, path, body, token)

    private fun signIn() {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        // The register call goes straight to the server with a null token, because token has no
        // value yet.
        token = server.call("POST", "user/register", """{"email":"rina@example.com","password":"secret1"}""", null)
            .getAsJsonObject("data").get("token").asString
        CacheStore.init(app)
        CachePrefs.instance.setSessionToken(token)
        // VehicleModules is reached by class name through the static INSTANCE field of a Kotlin
        // object.
        val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
        startKoin { androidContext(app); modules(koinModules + GetVehicleModules.modules + vehicleModules + HistoryModules.modules) }
    }

    /** The list as home's shortcut reaches it: the main link hands over to the bookings screen, whose tabs hold the lists. */
    private fun showList(status: Int): Pair<FragmentActivity, View> {
        // The main link as home's shortcut sends it, pointed at the container activity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://servicebooking?type=main")).setClass(app, ServiceBokingContainerActivity::class.java)
        // The container only forwards: the intent it starts is taken and used to build the
        // bookings screen.
        val next = shadowOf(Robolectric.buildActivity(ServiceBokingContainerActivity::class.java, link).setup().get()).nextStartedActivity
        val host = Robolectric.buildActivity(ServiceBookingActivity::class.java, next).setup().get()
        // Statuses are 1-based and pages 0-based: status 1 is page 0 and status 2 is page 1.
        val pager = host.findViewById<ViewPager>(R.id.view_pager).apply { currentItem = status - 1 }
        shadowOf(Looper.getMainLooper()).idle()
        // The page's view exists only after the looper has run, which is why idle comes first;
        // requireView would throw otherwise.
        return host to (pager.adapter as TabPagerAdapter).getItem(status - 1).requireView()
    }

    @After
    fun stop() = stopApp(server)

    @Test
    fun inProgressListShowsTheBookingAndOpensItsDetail() {
        signIn()
        // The next Monday strictly after today, in the dd-MM-yyyy form the stub takes.
        val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        val vehicleId = call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""").getAsJsonObject("data").get("data_id").asInt
        val id = call("POST", "servicebooking", """{"vehicle_id":$vehicleId,"dealer_id":1,"service_id":1,"date":"$monday","time":"10:00",
            "complaint":"Ganti oli"}""").getAsJsonObject("data").get("data_id").asInt

        val (host, page) = showList(1)
        val list = page.findViewById<RecyclerView>(R.id.sb_list)
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) > 0 })
        // Row 0 must be the booking just created for plate D 1234 AB.
        assertEquals("D 1234 AB", (list.adapter as ServiceBookingAdapter).getItem(0).plate_number)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Moves past the click throttle so the row click counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        list.getChildAt(0).performClick()
        val detail = shadowOf(host).nextStartedActivity
        assertEquals(ServiceBokingContainerActivity::class.java.name, detail.component!!.className)
        assertEquals("ok", detail.getStringExtra("sbdetail"))
        // The detail intent carries the created booking's id and the list's status, 1.
        assertEquals(id, detail.getIntExtra("id", 0))
        assertEquals(1, detail.getIntExtra("status", 0))
    }

    /** A new booking more than two days ahead can still be cancelled from its detail. */
    @Test
    fun newBookingDaysAheadCanBeCancelledFromItsDetail() {
        signIn()
        // The next Monday is 1 to 7 days ahead, so one more week puts the booking 8 to 14 days
        // ahead, always more than two days.
        val later = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusWeeks(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        val vehicleId = call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""").getAsJsonObject("data").get("data_id").asInt
        val id = call("POST", "servicebooking", """{"vehicle_id":$vehicleId,"dealer_id":1,"service_id":1,"date":"$later","time":"10:00",
            "complaint":"Ganti oli"}""").getAsJsonObject("data").get("data_id").asInt
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://servicebooking?type=detail&id=$id")).setClass(app, ServiceBokingContainerActivity::class.java)
        val detail = Robolectric.buildActivity(ServiceBokingContainerActivity::class.java, link).setup().get()
        val status = detail.findViewById<TextView>(R.id.status)
        assertTrue(idleUntil { status.text.isNotEmpty() })
        assertEquals("new", status.text.toString())
        // The booking is far enough ahead that the cancel button stays enabled.
        assertTrue(detail.findViewById<View>(R.id.btnCancelBooking).isEnabled)
    }

    @Test
    fun noHistoryShowsTheEmptyView() {
        signIn()
        // No bookings are seeded, so the status-2 page has nothing to show.
        val page = showList(2).second
        val empty = page.findViewById<View>(R.id.containerEmpty)
        // Waits until the empty view is visible and loading has ended, so the count check runs on
        // the final state.
        assertTrue(idleUntil { empty.visibility == View.VISIBLE && page.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE })
        assertEquals(0, page.findViewById<RecyclerView>(R.id.sb_list).adapter!!.itemCount)
    }

    @Test
    fun recycledRowOfAnotherDealerTypeDropsThePreviousIcon() {
        // Two rows whose dealer_type values differ: "1S" and then "BP".
        val adapter = BookingListAdapter().apply {
            setBookings(listOf(ServiceBookingModel.Data(dealer_type = "1S"), ServiceBookingModel.Data(dealer_type = "BP")))
        }
        // A bare FrameLayout is enough as the parent for inflating the row.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0)
        // Rebinding the same holder to row 1 imitates RecyclerView reusing a row for another
        // position.
        adapter.onBindViewHolder(holder, 1)
        // After the "BP" row is bound, the icon left from the "1S" row must be gone.
        assertNull(holder.exclusionIcon.drawable)
    }
}
