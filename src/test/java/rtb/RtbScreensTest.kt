/*
 * Tests the in-progress tab and the booking detail screen against bookings created directly on the
 * stub server. book posts a booking for a newly added vehicle and returns its id, which the list
 * tap and the detail screen must carry through. The booking date is computed so that it always
 * falls on a Monday at least eight days ahead.
 */
package rtb

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import bookings.call
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.idleUntil
import org.robolectric.shadows.ShadowSystemClock
import unnamed.CancelReasonAdapter
import unnamed.RealTimeServiceProgressFragment
import java.time.Duration
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** The real-time booking screen's in-progress list, and a booking's detail, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtbScreensTest {
    private val backend = RtbBackend()
    /**
     * Adds seven days, then moves to the next Monday, formatted as day-month-year. For example,
     * from a Wednesday, seven days on is again a Wednesday, and the next Monday is five days after
     * that, twelve days out in total.
     */
    private val date = LocalDate.now().plusDays(7).with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))

    @After
    fun stop() = backend.stop()

    /**
     * Each call first adds a new vehicle through ownVehicle, so every booking has its own vehicle.
     */
    private fun book(): Int = backend.backend.server.call("POST", "realtime-booking/create",
        """{"vehicle_id":${backend.ownVehicle()},"dealer_id":1,"booking_date":"$date","booking_time":"10:00","pickup_type":"tunggu",
            "service_category":"Servis Berkala","perbaikan":"101"}""", backend.token).getAsJsonObject("data").get("booking_id").asInt

    /** In progress (the real-time booking screen's first tab): the server's new booking is listed; tapping it opens its detail. */
    @Test
    fun inProgressListShowsTheBookingAndOpensItsDetail() {
        val id = book()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = RealTimeServiceProgressFragment.newInstance(RealTimeServiceProgressFragment.getFragmentTag())
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.sb_list)
        // Waits for the server's list to fill before laying out, so the fixed measure and layout
        // below create the first row's view holder.
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) > 0 })
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val opened = shadowOf(host).nextStartedActivity
        assertEquals(RealTimeServiceBookingDetailActivity::class.java.name, opened.component?.className)
        // The id extra must be the booking created on the server; the default of 0 would mean it
        // is missing.
        assertEquals(id, opened.getIntExtra("id", 0))
    }

    /** Detail: the booking as the server has it; a new booking days ahead may still be cancelled, for the real-time booking's own reasons. */
    @Test
    fun detailShowsTheServersBooking() {
        val id = book()
        val intent = Intent(backend.backend.app, RealTimeServiceBookingDetailActivity::class.java).putExtra("id", id)
        val screen = Robolectric.buildActivity(RealTimeServiceBookingDetailActivity::class.java, intent).setup().get()
        val status = screen.findViewById<TextView>(R.id.status)
        assertTrue(idleUntil { status.text.isNotEmpty() })

        // The booking is read back from the server, so the dealer name is compared with what the
        // server stored.
        val booking = backend.backend.server.call("GET", "realtime-booking/$id", null, backend.token).getAsJsonObject("data")
        assertEquals("new", status.text.toString())
        assertEquals(booking.get("dealer_nickname").asString, screen.findViewById<TextView>(R.id.tvDealerName).text.toString())
        // Date and time must be shown joined by a pipe, exactly as they were booked.
        assertEquals("$date | 10:00", screen.findViewById<TextView>(R.id.tvServiceBooking).text.toString())
        // A new booking days ahead must still allow cancelling.
        assertTrue(screen.findViewById<Button>(R.id.btnCancelBooking).isEnabled)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)) // past the click throttle
        screen.findViewById<Button>(R.id.btnCancelBooking).performClick()
        // The lookup is repeated each time, because the cancel fragment appears only after the
        // click and its list fills later.
        val reasons = { screen.supportFragmentManager.findFragmentById(R.id.frm)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? CancelReasonAdapter }
        assertTrue(idleUntil { (reasons()?.itemCount ?: 0) > 0 })
        // The reasons must have ids 6 and 7, in that order.
        assertEquals(listOf(6, 7), (0 until reasons()!!.itemCount).map { reasons()!!.getReason(it).id })
    }
}
