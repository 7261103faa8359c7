package estimate

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import bookings.call
import com.google.gson.Gson
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingActivity
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingEstimasiHargaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rtb.RtbBackend
import shared.idleUntil
import java.text.DecimalFormat
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/**
 * The cost-estimate screen as the add screen opens it (the booking and the server's estimate as extras): the estimate
 * shown, Book Now confirming the booking on the server, and the voucher the server gives for it in the voucher dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EstimateScreenTest {
    private val backend = RtbBackend()
    private val server = backend.backend.server
    private val date = LocalDate.now().plusDays(7).with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))

    @After
    fun stop() = backend.stop()

    /** A tap once the looper is past the screen's click throttle (1.5 s from the clock's start). */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
    }

    /** The add screen's part: the booking made on the server, its cost estimate, and the extras it starts the estimate screen with. */
    private fun openEstimate(): Pair<FragmentActivity, Long> {
        val vehicle = backend.ownVehicle()
        val bookingId = server.call("POST", "realtime-booking/create", """{"vehicle_id":$vehicle,"dealer_id":1,"booking_date":"$date",
            "booking_time":"10:00","pickup_type":"tunggu","service_category":"Servis Berkala","perbaikan":"101"}""", backend.token)
            .getAsJsonObject("data").get("booking_id").asInt
        val estimate = server.call("POST", "realtime-booking/cost-estimation", """{"vehicle_id":$vehicle,"dealer_id":1,"perbaikan":"101"}""", backend.token)
            .get("data")
        val post = RtbCreateBookingPostModule(vehicle, date, "10:00", "Rem berbunyi", "", null, "tunggu", "", "", 1, "08:00", "17:00",
            "Servis Berkala", null, "101", "", null, 1)
        val intent = Intent(backend.backend.app, RealTimeServiceBookingEstimasiHargaActivity::class.java)
            .putExtra("ListCostEstimation", Gson().fromJson(estimate, RTBCostEstimationResultModel.Data::class.java))
            .putExtra("PostBooking", post).putExtra("booking_id", bookingId.toString())
            .putExtra("dealerName", "Dealer Satu").putExtra("jenisMobileName", "Pajero Sport").putExtra("note_keluhan", "Rem berbunyi")
        val screen = Robolectric.buildActivity(RealTimeServiceBookingEstimasiHargaActivity::class.java, intent).setup().get()
        return screen to estimate.asJsonObject.get("total").asLong
    }

    /** The server's estimate is shown: its total and one row per job; the booking's model, dealer and complaint; the disclaimer. */
    @Test
    fun showsTheServersCostEstimate() {
        val (screen, total) = openEstimate()
        assertEquals(DecimalFormat("Rp #,###").format(total).replace(",", "."), screen.findViewById<TextView>(R.id.tvTotalPrice).text.toString())
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rvRTB).adapter!!.itemCount)
        assertEquals("Pajero Sport", screen.findViewById<TextView>(R.id.tvModelValue).text.toString())
        assertEquals("Dealer Satu", screen.findViewById<TextView>(R.id.tvDealerValue).text.toString())
        assertEquals("Ditunggu", screen.findViewById<TextView>(R.id.tvDropOffValue).text.toString())
        assertEquals("Rem berbunyi", screen.findViewById<TextView>(R.id.tvNote).text.toString())
        // The screen's first load: the server's real-time booking disclaimer.
        assertTrue(idleUntil { screen.findViewById<View>(R.id.clDisclaimer).visibility == View.VISIBLE })
    }

    /** Accepts the terms and taps Book Now; returns the voucher dialog that opens. */
    private fun bookNow(screen: FragmentActivity): DialogFragment {
        screen.findViewById<CheckBox>(R.id.cbTermAgreement).isChecked = true
        tap(screen.findViewById(R.id.btn_book_now))
        assertTrue(idleUntil { screen.supportFragmentManager.findFragmentByTag("Accessories") != null })
        return screen.supportFragmentManager.findFragmentByTag("Accessories") as DialogFragment
    }

    /** Book Now with the terms accepted: the booking is confirmed on the server, whose voucher the dialog shows and copies; closing it returns to the booking list. */
    @Test
    fun bookNowConfirmsTheBookingAndShowsItsVoucher() {
        val (screen, _) = openEstimate()
        val dialog = bookNow(screen)
        val code = dialog.requireView().findViewById<TextView>(R.id.tv_code_voucher).text.toString()
        val booking = server.call("GET", "realtime-booking/${code.substringAfter("RTB-").toInt()}", null, backend.token).getAsJsonObject("data")
        assertTrue(booking.get("is_booked").asBoolean)
        assertEquals(code, booking.getAsJsonObject("voucher_code_pop_up").get("voucher_code").asString)
        assertEquals("Voucher Servis 10%", dialog.requireView().findViewById<TextView>(R.id.tv_title_voucher).text.toString())

        tap(dialog.requireView().findViewById(R.id.clBtnVoucher))
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        tap(dialog.requireView().findViewById(R.id.btn_ya))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
        assertEquals(RealTimeServiceBookingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** Closing the voucher dialog starts the booking list once, in a cleared task. */
    @Test
    fun closingTheVoucherStartsTheBookingListOnce() {
        val (screen, _) = openEstimate()
        val dialog = bookNow(screen)
        tap(dialog.requireView().findViewById(R.id.btn_no))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(RealTimeServiceBookingActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /** Without the terms accepted, Book Now shows the terms dialog and sends nothing. */
    @Test
    fun bookNowWithoutTheTermsShowsThem() {
        val (screen, _) = openEstimate()
        tap(screen.findViewById(R.id.btn_book_now))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("error dialog"))
        assertFalse(idleUntil(500) { screen.supportFragmentManager.findFragmentByTag("Accessories") != null })
    }
}
