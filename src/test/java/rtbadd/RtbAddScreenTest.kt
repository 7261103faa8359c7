/*
 * Exercises the real-time booking add screen and the deep links that reach it, on top of
 * RtbBackend with the history modules also loaded. Tests either build the screen from a link or
 * open it plainly after adding a vehicle on the server. They wait for the spinners to fill from
 * the server before selecting entries. The last test feeds in a date, a time through the shared
 * TimePickerHelper value and a simulated GPS fix, then expects a booking to appear on the server;
 * that shared time value is cleared after every test.
 */
package rtbadd

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import bookings.call
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingActivity
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingAddActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import rtb.RtbBackend
import shared.idleUntil
import unnamed.HistoryModules
import unnamed.TimePickerHelper
import java.time.Duration
import java.time.LocalDate

/** The real-time booking add screen against the stub server: vehicles, service types, dealer suggestion, booking. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtbAddScreenTest {
    /**
     * loadKoinModules adds the history modules to the Koin instance that RtbBackend has just
     * started, so it must run after the backend is created.
     */
    private val backend = RtbBackend().also { loadKoinModules(HistoryModules.modules) }
    private val app = backend.backend.app

    @After
    fun stop() {
        // timePicked is shared state that outlives the test, so it is reset before the backend
        // stops.
        TimePickerHelper.timePicked.value = null
        backend.stop()
    }

    private fun open(): RealTimeServiceBookingAddActivity =
        Robolectric.buildActivity(RealTimeServiceBookingAddActivity::class.java).setup().get()

    /** The tabs screen's `type=add` link opens the add screen with the link's vehicle and service type. */
    @Test
    fun addLinkOpensTheAddScreen() {
        // The link carries vehicle_id 7 and a URL-encoded category, and the add screen must
        // receive both with the space decoded.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://realtimebooking?type=add&vehicle_id=7&service_type_id=2&service_category=Servis%20Berkala"))
            .setClass(app, RealTimeServiceBookingActivity::class.java)
        val tabs = Robolectric.buildActivity(RealTimeServiceBookingActivity::class.java, link).setup().get()
        val started = shadowOf(tabs).nextStartedActivity
        assertEquals(RealTimeServiceBookingAddActivity::class.java.name, started.component?.className)
        assertEquals(7, started.getIntExtra("vehicle_id", 0))
        assertEquals("Servis Berkala", started.getStringExtra("service_category_type"))
    }

    /** A link whose vehicle_id is not a number still opens the add screen, without a vehicle. */
    @Test
    fun addLinkWithANonNumericVehicleStillOpensTheAddScreen() {
        // A non-numeric vehicle_id must not stop the add screen from being launched.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://realtimebooking?type=add&vehicle_id=abc"))
            .setClass(app, RealTimeServiceBookingActivity::class.java)
        val tabs = Robolectric.buildActivity(RealTimeServiceBookingActivity::class.java, link).setup().get()
        assertEquals(RealTimeServiceBookingAddActivity::class.java.name, shadowOf(tabs).nextStartedActivity.component?.className)
    }

    /** The chooser's service booking option (service_selected=1) shows the service booking form in place of the real-time one. */
    @Test
    fun chooserLinkShowsItsForm() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://realtimebookingadd?service_selected=1")).setClass(app, RealTimeServiceBookingAddActivity::class.java)
        val screen = Robolectric.buildActivity(RealTimeServiceBookingAddActivity::class.java, link).setup().get()
        // One second of looper time lets the link's parameter take effect before the visibilities
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.VEHICLE_SETTINGS).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.SERVICE_TYPE_SETTINGS).visibility)
    }

    /** Opening: the server's vehicles fill the car list (no plate check of the placeholder row); choosing one loads its service types. A dealer asked for before a service type is refused. */
    @Test
    fun vehiclesAndServiceTypesLoad() {
        backend.ownVehicle()
        val screen = open()
        val cars = screen.findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin)
        // The count must exceed one because row 0 is a placeholder; the added vehicle is expected
        // at position 1.
        assertTrue(idleUntil { (cars.adapter?.count ?: 0) > 1 })
        assertEquals("D 1234 AB", (cars.adapter.getItem(1) as VehicleModel.Data).plate_number)
        // Waits the full three seconds and expects no plate-number dialog to appear.
        assertFalse(idleUntil(3_000) { screen.supportFragmentManager.findFragmentByTag("plate number") != null })

        cars.setSelection(1)
        val types = screen.findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin)
        assertTrue(idleUntil { (types.adapter?.count ?: 0) > 1 })
        assertEquals("Servis Berkala", (types.adapter.getItem(1) as RTBServiceTypeResultModel.ServiceModule).category)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        screen.findViewById<View>(R.id.selectDealerSuggestion).performClick()
        // With no service type chosen, the dealer request is refused with this toast.
        assertEquals("Mohon pilih jenis service terlebih dahulu", ShadowToast.getTextOfLatestToast())
    }

    /** Date and time, the phone's fix, the server's dealer suggestion, a dealer slot (booked on the server). */
    @Test
    fun dealerSuggestionFromThePhonesLocationBooksTheChosenSlot() {
        backend.ownVehicle()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Returns the LocationManager shadow for a given context; GPS is enabled for both the
        // application and the activity.
        val gps = { c: Context -> shadowOf(c.getSystemService(Context.LOCATION_SERVICE) as LocationManager) }
        gps(app).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val screen = open()
        gps(screen).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val cars = screen.findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin)
        assertTrue(idleUntil { (cars.adapter?.count ?: 0) > 1 })
        cars.setSelection(1)
        val types = screen.findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin)
        assertTrue(idleUntil { (types.adapter?.count ?: 0) > 1 })
        types.setSelection(1)
        // First weekday from tomorrow onward: dayOfWeek values 1 to 5 are Monday to Friday, so a
        // run on a Friday gives the following Monday.
        val day = generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }.first { it.dayOfWeek.value <= 5 }
        // onDateSet takes a zero-based month, hence the minus one.
        screen.onDateSet(null, day.year, day.monthValue - 1, day.dayOfMonth)
        // Nine o'clock, passed through the shared picked-time value.
        TimePickerHelper.timePicked.value = 9 to 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        screen.findViewById<View>(R.id.dealerSelected).performClick()
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.82; time = System.currentTimeMillis() }
        // The fix is sent after the dealer click, to both the application's and the activity's
        // managers.
        listOf(app, screen).forEach { gps(it).simulateLocation(here) }
        val dialog = { screen.supportFragmentManager.findFragmentByTag("Accessories") as? DialogFragment }
        // The failure message includes the latest toast, to show why no suggestions arrived.
        assertTrue("dealer suggestions: ${ShadowToast.getTextOfLatestToast()}", idleUntil { dialog()?.view != null })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        dialog()!!.requireView().findViewById<Button>(R.id.btn_select_accessories).performClick()
        val booked = { backend.backend.server.call("GET", "servicebooking", null, backend.token).get("data") }
        // Polls the server's booking list until it contains a booking_id; the message shows the
        // latest toast and the list.
        assertTrue("booking: ${ShadowToast.getTextOfLatestToast()} ${booked()}", idleUntil { booked().toString().contains("booking_id") })
    }
}
