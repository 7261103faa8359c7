/*
 * Robolectric tests drive the real-time booking add screen against an RtbBackend, whose stub
 * server both serves the screen and answers the tests' own checks. formWithDealer brings the
 * screen to a chosen car, service type, weekday, 09:00 and dealer 1. The first two tests start
 * from it and then go through repairs, accessories, the dealer slot, the estimate and booking, or
 * the advisor field. The third fills the separate service booking form with a dealer given in the
 * launch intent. The field vehicle and the shared TimePickerHelper.timePicked carry state between
 * a test's steps, and teardown clears the time and stops the backend.
 */
package rtbest

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import bookings.call
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingAddActivity
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.RealTimeServiceBookingEstimasiHargaActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
import shared.settle
import unnamed.HistoryModules
import unnamed.TimePickerHelper
import java.text.DecimalFormat
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The add screen's later steps: dealer, repairs, advisor, dealer slot, and the cost estimate it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtbAddEstimateTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own backend, and
     * HistoryModules is loaded into Koin before any screen is built.
     */
    private val backend = RtbBackend().also { loadKoinModules(HistoryModules.modules) }
    private val app = backend.backend.app
    /**
     * Set by ownVehicle at the start of a test and used in the estimate request body. It stays 0
     * until then.
     */
    private var vehicle = 0
    /**
     * Returns the shadow LocationManager of the given context. It is applied to both the
     * application and the screen so that enabled providers and simulated fixes are set on each.
     */
    private val gps = { c: Context -> shadowOf(c.getSystemService(Context.LOCATION_SERVICE) as LocationManager) }

    @After
    fun stop() {
        // timePicked lives outside the test instance, so the time one test picks is cleared here
        // and does not reach the next test.
        TimePickerHelper.timePicked.value = null
        backend.stop()
    }

    /** A tap once the looper is past the screen's click throttle. */
    private fun tap(view: View) {
        // Advancing the main looper's clock also runs anything the screen posted during those two
        // seconds before the click lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
    }

    /**
     * Each dialog these tests use, whether repairs, accessories, dealer slot, advisor or voucher,
     * is looked up under the same tag, "Accessories".
     */
    private fun dialog(screen: RealTimeServiceBookingAddActivity): DialogFragment {
        val shown = { screen.supportFragmentManager.findFragmentByTag("Accessories") as? DialogFragment }
        // The failure message carries the latest toast, so a wait that times out shows what the
        // screen reported instead.
        assertTrue("dialog: ${ShadowToast.getTextOfLatestToast()}", idleUntil { shown()?.view != null })
        // Lets work posted after the dialog's view was created run before the caller reads its
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return shown()!!
    }

    /** The row [position] of a dialog's list, laid out. */
    private fun row(list: RecyclerView, position: Int): View {
        // A RecyclerView binds no holders until it is measured and laid out. A 1080x1920 frame
        // lays out the first rows, so position must fall inside it or the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The add screen with the user's car and its first service type chosen, a weekday at 09:00, and dealer 1 from the dealer screen. */
    private fun formWithDealer(): RealTimeServiceBookingAddActivity {
        // Location permissions and GPS are set up on the application before the activity is built,
        // so the screen finds them in place when it is created.
        vehicle = backend.ownVehicle()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        gps(app).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val screen = Robolectric.buildActivity(RealTimeServiceBookingAddActivity::class.java).setup().get()
        gps(screen).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val cars = screen.findViewById<Spinner>(R.id.rtb_costEstimation_select_car_type_spin)
        // The index 0 entry is never used. Selecting 1 needs at least two entries, so the test
        // waits for the list to load.
        assertTrue(idleUntil { (cars.adapter?.count ?: 0) > 1 })
        cars.setSelection(1)
        val types = screen.findViewById<Spinner>(R.id.rtb_sb_select_service_type_spin)
        // Both the wait for two or more service types and settle() must succeed before selecting.
        assertTrue(idleUntil { (types.adapter?.count ?: 0) > 1 } && settle())
        types.setSelection(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(settle())
        // Takes the first Monday to Friday from tomorrow on, since dayOfWeek values 1 to 5 are
        // Monday to Friday. If today is Friday, Saturday (6) and Sunday (7) are skipped and Monday
        // is chosen.
        val day = generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }.first { it.dayOfWeek.value <= 5 }
        // The date callback takes a zero-based month as Android's date picker does, so month 3 is
        // passed as 2. No picker view exists here, hence null.
        screen.onDateSet(null, day.year, day.monthValue - 1, day.dayOfMonth)
        // The time goes in as an hour-to-minute pair through the shared timePicked value, not
        // through a picker dialog.
        TimePickerHelper.timePicked.value = 9 to 0

        // The dealer suggestion starts the dealer screen for a result. Its launch intent must
        // carry from=service_booking.
        tap(screen.findViewById(R.id.selectDealerSuggestion))
        val dealerScreen = shadowOf(screen).nextStartedActivityForResult
        assertEquals("service_booking", shadowOf(screen).nextStartedActivity.getStringExtra("from"))
        // Delivers the dealer screen's answer as if it had returned OK. Note that dealer_id is
        // passed as the string "1".
        shadowOf(screen).receiveResult(dealerScreen.intent, Activity.RESULT_OK,
            Intent().putExtra("dealer_id", "1").putExtra("dealer_name", "Dealer Satu").putExtra("rsb_dealer_status", true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return screen
    }

    /** Repairs and an accessory ticked, the dealer slot from the phone's location booked, then the estimate button (refused until a service option is chosen): the estimate screen shows the server's estimate, and Book Now confirms the booking. */
    @Test
    fun costEstimateButtonOpensTheServersEstimate() {
        // Steps: tick one repair and one accessory, book a slot from a simulated location, then
        // submit twice. The first submit lacks a service option and the second opens the estimate.
        val screen = formWithDealer()
        // The service distance and the complaint note of the form.
        screen.findViewById<Spinner>(R.id.sp_rtb_cost_estimation_select_service).setSelection(1)
        screen.findViewById<EditText>(R.id.etabSResidence).setText("Rem bunyi")
        // Opens the repairs dialog, ticks its first row directly on the checkbox, and confirms.
        tap(screen.findViewById(R.id.rl_list_perbaikan))
        val repairs = dialog(screen).requireView()
        row(repairs.findViewById(R.id.rv_list), 0).findViewById<CheckBox>(R.id.serviceTypeCheckBox).isChecked = true
        repairs.findViewById<Button>(R.id.btn_select_accessories).performClick()
        // One second of looper time lets the dialog close before the accessories tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(screen.findViewById(R.id.ll_accessories))
        val accessories = dialog(screen).requireView()
        // The ticked accessory's label is kept so the server's booking can be searched for it
        // later.
        val accessory = row(accessories.findViewById(R.id.rv_accessories), 0).findViewById<CheckBox>(R.id.carCheckbox).apply { isChecked = true }.text.toString()
        accessories.findViewById<Button>(R.id.btn_select_accessories).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The slot dialog opens first. The location fix is then simulated on both the application
        // and the screen, stamped with the current time.
        tap(screen.findViewById(R.id.dealerSelected))
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.82; time = System.currentTimeMillis() }
        listOf(app, screen).forEach { gps(it).simulateLocation(here) }
        dialog(screen).requireView().findViewById<Button>(R.id.btn_select_accessories).performClick()
        val dealerName = screen.findViewById<TextView>(R.id.tvDealerInformation)
        // The slot is taken once the dealer information text fills in.
        assertTrue(idleUntil { dealerName.text.isNotEmpty() } && settle())

        // With no service option selected, submit only shows the toast "Select Choose Option" and
        // opens nothing.
        tap(screen.findViewById(R.id.btnSubmit))
        assertEquals("Select Choose Option", ShadowToast.getTextOfLatestToast())
        screen.findViewById<Spinner>(R.id.rtb_sb_serviceChoose_selectType).setSelection(1)
        assertTrue(settle())
        tap(screen.findViewById(R.id.btnSubmit))
        val shadow = shadowOf(screen)
        // peek leaves the intent queued, so nextStartedActivity on the next line still returns it.
        assertTrue("estimate: ${ShadowToast.getTextOfLatestToast()}", idleUntil { shadow.peekNextStartedActivity() != null })
        val opened = shadow.nextStartedActivity
        assertEquals(RealTimeServiceBookingEstimasiHargaActivity::class.java.name, opened.component?.className)
        // The expected total comes straight from the stub server with the same vehicle, dealer 1
        // and repair "101". It matches only if the screen asked for that same estimate.
        val expected = backend.backend.server.call("POST", "realtime-booking/cost-estimation",
            """{"vehicle_id":$vehicle,"dealer_id":1,"perbaikan":"101"}""", backend.token).getAsJsonObject("data").get("total").asLong
        assertEquals(expected, opened.getParcelableExtra<RTBCostEstimationResultModel.Data>("ListCostEstimation")!!.total)
        assertEquals(dealerName.text.toString(), opened.getStringExtra("dealerName"))
        // The slot booked on the server with the ticked repair and accessory.
        val booking = backend.backend.server.call("GET", "servicebooking", null, backend.token).get("data").toString()
        assertTrue(booking, booking.contains("Perbaikan rem") && booking.contains(accessory) && booking.contains("\"service_category\":\"Servis Berkala\""))
        // The booking handed on: the form's complaint, pickup time (an hour after 09:00) and service distance.
        val post = opened.getParcelableExtra<RtbCreateBookingPostModule>("PostBooking")!!
        assertEquals(listOf("Rem bunyi", "10:00", 1), listOf(post.complaint, post.tinggal_waktu_ambil, post.service_type_id))

        // The estimate screen is built from the very intent the add screen started, so it reads
        // the same extras.
        val estimate = Robolectric.buildActivity(RealTimeServiceBookingEstimasiHargaActivity::class.java, opened).setup().get()
        // Formats with thousands grouping and then turns commas into dots. Under a comma-grouping
        // locale, 1250000 gives "Rp 1,250,000", which becomes "Rp 1.250.000".
        assertEquals(DecimalFormat("Rp #,###").format(expected).replace(",", "."), estimate.findViewById<TextView>(R.id.tvTotalPrice).text.toString())
        assertEquals(1, estimate.findViewById<RecyclerView>(R.id.rvRTB).adapter!!.itemCount)
        assertEquals("Rem bunyi", estimate.findViewById<TextView>(R.id.tvNote).text.toString())
        // Book Now with the terms accepted: the slot's booking is confirmed on the server.
        estimate.findViewById<CheckBox>(R.id.cbTermAgreement).isChecked = true
        // Book Now is tapped only after the terms box is ticked.
        tap(estimate.findViewById(R.id.btn_book_now))
        // Reads the voucher code from the dialog shown after booking, or gives null while that
        // dialog or its view is absent.
        val voucher = { (estimate.supportFragmentManager.findFragmentByTag("Accessories") as? DialogFragment)?.view?.findViewById<TextView>(R.id.tv_code_voucher) }
        assertTrue("book: ${ShadowToast.getTextOfLatestToast()}", idleUntil { voucher() != null })
        // The booking id is the voucher text after its first four characters. A text "ABCD42"
        // would give booking 42.
        val booked = backend.backend.server.call("GET", "realtime-booking/${voucher()!!.text.substring(4).toInt()}", null, backend.token).getAsJsonObject("data")
        assertTrue(booked.get("is_booked").asBoolean && booked.toString().contains("Perbaikan rem") && booked.get("complaint").asString == "Rem bunyi")
    }

    /** The advisor field: the chosen dealer's advisors from the server; the one picked is shown. Another dealer from
     *  the dealer screen resets the form: the advisor chosen at the earlier one goes. */
    @Test
    fun advisorChosenFromTheDealersAdvisors() {
        // Picks the second advisor, then switches to dealer 2 and expects the advisor name to be
        // cleared.
        val screen = formWithDealer()
        tap(screen.findViewById(R.id.tv_service_advisor_selected))
        val advisors = dialog(screen).requireView()
        // Row 1 is clicked rather than ticked, so the row's own click handling records the choice,
        // which must be "Budi".
        row(advisors.findViewById(R.id.rv_service_list), 1).findViewById<View>(R.id.cb_selected_advisor).performClick()
        advisors.findViewById<View>(R.id.btn_select_dealer).performClick()
        val advisor = screen.findViewById<TextView>(R.id.tvBookingAdvisorResultName)
        assertTrue(idleUntil { advisor.text.toString() == "Budi" })
        tap(screen.findViewById(R.id.selectDealerSuggestion))
        // The second dealer's result carries no name, only id "2" and status.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("dealer_id", "2").putExtra("rsb_dealer_status", true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After switching dealer, the advisor text must be empty.
        assertEquals("", advisor.text.toString())
    }

    /** The service booking form of the screen (dealer given by the link): car, service type, date and time, then submit: the booking is on the server. */
    @Test
    fun serviceBookingFormBooksOnTheServer() {
        // No dealer screen is used here: the dealer comes as a JSON string in the launch intent's
        // "dealer" extra, and the sb_ spinners belong to this form.
        vehicle = backend.ownVehicle()
        val intent = Intent(app, RealTimeServiceBookingAddActivity::class.java).putExtra("dealer", """{"dealer_id":1,"nickname":"Dealer Satu"}""")
        val screen = Robolectric.buildActivity(RealTimeServiceBookingAddActivity::class.java, intent).setup().get()
        assertEquals("Dealer Satu", screen.findViewById<TextView>(R.id.dealerSelectedSB).text.toString())
        val cars = screen.findViewById<Spinner>(R.id.rtb_sb_select_car_type_spin)
        val types = screen.findViewById<Spinner>(R.id.sb_select_service_type_spin)
        // Both spinners need at least two entries, the index 0 entry being unused, before either
        // is set.
        assertTrue(idleUntil { (cars.adapter?.count ?: 0) > 1 && (types.adapter?.count ?: 0) > 1 } && settle())
        cars.setSelection(1)
        types.setSelection(1)
        val day = generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }.first { it.dayOfWeek.value <= 5 }
        screen.onDateSet(null, day.year, day.monthValue - 1, day.dayOfMonth)
        // The time is 10:00 here, which must appear verbatim in the server's booking.
        TimePickerHelper.timePicked.value = 10 to 0

        tap(screen.findViewById(R.id.btnSubmitSB))
        // The chosen service type's label is read off the spinner so the server's booking can be
        // searched for it.
        val service = types.selectedItem.toString()
        val booked = { backend.backend.server.call("GET", "servicebooking", null, backend.token).get("data").toString() }
        // Polls the server's booking list until a booking_id appears. A failure prints both the
        // latest toast and the list.
        assertTrue("booking: ${ShadowToast.getTextOfLatestToast()} ${booked()}", idleUntil { booked().contains("booking_id") })
        val booking = booked()
        // Date and time must appear next to each other, the date as two-digit day, two-digit month
        // and four-digit year joined by dashes.
        assertTrue(booking, booking.contains("\"date\":\"${day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))}\",\"time\":\"10:00\"") && booking.contains(service))
    }
}
