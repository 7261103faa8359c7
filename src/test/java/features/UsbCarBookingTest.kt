package features

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import headunit.CarScreens
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.kenwood.activity.BookingActivity
import id.co.sellara.mitsubishimotors.kenwood.activity.BookingCreateActivity
import id.co.sellara.mitsubishimotors.kenwood.activity.BookingDetailActivity
import id.co.sellara.mitsubishimotors.kenwood.activity.ListServiceTypeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.GetVehicleModules
import unnamed.HistoryModules
import unnamed.NavigationTabs
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** The USB-accessory car screens: book a service, see it in the in-progress list, open its detail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UsbCarBookingTest {
    private val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
    private val car = CarScreens(GetVehicleModules.modules + vehicleModules + HistoryModules.modules)

    @After
    fun stop() = car.stop()

    private fun RecyclerView.clickRow(position: Int) {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun bookedServiceIsListedInProgressAndShownInDetail() {
        car.signIn()
        car.plugAccessory()
        car.call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""")

        val form = Robolectric.buildActivity(BookingCreateActivity::class.java).setup().get()
        car.waitFor { form.findViewById<TextView>(R.id.selectVehicle).text.isNotEmpty() }
        car.tap(form, R.id.selectServiceType)
        val typePick = shadowOf(form).nextStartedActivityForResult
        val types = Robolectric.buildActivity(ListServiceTypeActivity::class.java, typePick.intent).setup().get()
        val rows = types.findViewById<RecyclerView>(R.id.recycleView)
        car.waitFor { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.clickRow(0)
        shadowOf(form).receiveResult(typePick.intent, Activity.RESULT_OK, shadowOf(types).resultIntent)

        form.findViewById<TextView>(R.id.etDEV_DealerName).performClick()
        val dealerPick = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(dealerPick.intent, Activity.RESULT_OK,
            Intent().putExtra("dealer_id", "1").putExtra("dealer_name", "Sudirman"))
        val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
        form.findViewById<TextView>(R.id.selectDate).text = monday.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        form.findViewById<TextView>(R.id.selectTime).text = "10:00"
        form.findViewById<TextView>(R.id.btnDEV_Submit).performClick()
        car.waitFor { form.isFinishing }

        val lists = Robolectric.buildActivity(BookingActivity::class.java).setup().get()
        val inProgress = lists.findViewById<RecyclerView>(R.id.recyclerServiceStatus)
        car.waitFor { (inProgress.adapter?.itemCount ?: 0) == 1 }
        inProgress.clickRow(0)
        val detailIntent = shadowOf(lists).nextStartedActivity
        assertEquals(BookingDetailActivity::class.java.name, detailIntent.component!!.className)

        val detail = Robolectric.buildActivity(BookingDetailActivity::class.java, detailIntent).setup().get()
        val plate = detail.findViewById<TextView>(R.id.plateNumber)
        car.waitFor { plate.text.isNotEmpty() }
        assertEquals("D 1234 AB", plate.text.toString())
    }
}
