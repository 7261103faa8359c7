/*
 * Drives the cancel-booking screen of both car screen sets against the stub server. A test-drive
 * booking is created over HTTP, and the cancel screen is opened on it through the fragment's
 * extras. The test picks the last reason in the list, types text into it and submits; the screen
 * must close, and the booking on the server must be cancelled with that text. CarScreens holds the
 * server, the Koin modules and the session. The test signs in and starts projection before the
 * first screen, then attaches the USB accessory before the second, because each set needs its own
 * connection to stay open.
 */
package headunit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.CancelBookingFragment
import unnamed.CancelBookingModules
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import id.co.sellara.mitsubishimotors.kenwood.activity.BookingCancelActivity as KenwoodCancel
import id.co.sellara.mitsubishimotors.weblink.activity.BookingCancelActivity as WeblinkCancel

/** Cancelling a booking on the car screen: the server's reasons are listed and the chosen one cancels it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarCancelBookingTest {
    private val car = CarScreens(CancelBookingModules.modules)

    @After
    fun stop() = car.stop()

    private fun booking(): String {
        // Next Monday, strictly after today: on a Monday, TemporalAdjusters.next gives the
        // following one, so the date is always in the future. It is formatted dd-MM-yyyy, as the
        // booking body sends it.
        val date = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        // Returns the new booking's data_id, which both the cancel screen's extra and the later
        // GET use. The call carries the session token once signIn has run.
        return car.call("POST", "testdrive", """{"name":"Rina","email":"rina@example.com","phone":"0812","address":"Jl. Mawar 1",
            "brand_id":"1","dealer_id":"1","date":"$date","time":"10:00"}""").getAsJsonObject("data").get("data_id").asString
    }

    private fun cancel(screen: Class<out Activity>, list: Int, submit: Int, other: Int, reason: String) {
        val id = booking()
        val key = CancelBookingFragment::class.java.name
        // Extras are keyed by CancelBookingFragment's class name plus _type and _id. The type
        // names the test-drive kind, to match the booking just made.
        val intent = Intent(car.app, screen).putExtra(key + "_type", "test-drive").putExtra(key + "_id", id)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(other).visibility) // the other set's button
        val reasons = activity.findViewById<RecyclerView>(list)
        // The reasons arrive asynchronously from the server. At least two rows are awaited, so the
        // last row, the one that takes typed text, follows real reasons.
        car.waitFor { (reasons.adapter?.itemCount ?: 0) > 1 }
        // Robolectric does not lay out views by itself, so the list is measured and given a
        // 1000x2000 box. Without this, findViewHolderForAdapterPosition finds no holder and the !!
        // throws.
        reasons.measure(0, 0); reasons.layout(0, 0, 1000, 2000)

        // The last reason takes the typed text.
        reasons.findViewHolderForAdapterPosition(reasons.adapter!!.itemCount - 1)!!.itemView.performClick()
        activity.findViewById<EditText>(R.id.EdtOtherReasonCancelBooking).setText(reason)
        activity.findViewById<android.view.View>(submit).performClick()
        // The cancel answers on a background call, so the screen finishing is the sign that the
        // submit went through.
        car.waitFor { activity.isFinishing }

        // Checked on the server rather than the screen: the status must be cancelled, and
        // cancel_reason must be the exact typed text.
        val booking = car.call("GET", "testdrive/$id").getAsJsonObject("data")
        assertEquals("cancelled", booking.get("status").asString)
        assertEquals(reason, booking.get("cancel_reason").asString)
    }

    @Test
    fun carScreensCancelWithTheChosenReason() {
        car.signIn()
        car.startProjection()
        // The projection set: rv_reason_cancel_booking lists the reasons and
        // btn_submit_cancel_booking submits, while btn_submit_cancel belongs to the other set and
        // must be GONE.
        cancel(WeblinkCancel::class.java, R.id.rv_reason_cancel_booking, R.id.btn_submit_cancel_booking, R.id.btn_submit_cancel, "Sudah beli mobil")
        assertEquals("Booking berhasil dibatalkan", ShadowToast.getTextOfLatestToast()) // the server's word, as text
        car.plugAccessory()
        // The USB set swaps the two button ids: btn_submit_cancel submits, and
        // btn_submit_cancel_booking must be GONE. Projection from above is still up.
        cancel(KenwoodCancel::class.java, R.id.reason_recycler_view, R.id.btn_submit_cancel, R.id.btn_submit_cancel_booking, "Jadwal bentrok")
    }
}
