package headunit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.weblink.activity.BookingCreateActivity
import id.co.sellara.mitsubishimotors.weblink.activity.ListServiceTypeActivity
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

/** Booking a service on the car screen: vehicle, service type, dealer, date and time go to the server as one booking. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarBookServiceTest {
    // VehicleModules is internal to the app's compilation unit; MyApp joins these same modules.
    private val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
    private val car = CarScreens(GetVehicleModules.modules + vehicleModules + HistoryModules.modules)

    @After
    fun stop() = car.stop()

    @Test
    fun bookedServiceReachesTheServer() {
        car.signIn()
        car.startProjection()
        car.call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""")
        val form = Robolectric.buildActivity(BookingCreateActivity::class.java).setup().get()
        car.waitFor { form.findViewById<TextView>(R.id.selectVehicle).text.isNotEmpty() }

        // The service type is picked on its own list screen.
        car.tap(form, R.id.selectServiceType)
        val typePick = shadowOf(form).nextStartedActivityForResult
        val types = Robolectric.buildActivity(ListServiceTypeActivity::class.java, typePick.intent).setup().get()
        val rows = types.findViewById<RecyclerView>(R.id.recycleView)
        car.waitFor { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(form).receiveResult(typePick.intent, Activity.RESULT_OK, shadowOf(types).resultIntent)

        form.findViewById<TextView>(R.id.selectDealer).performClick()
        val dealerPick = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(dealerPick.intent, Activity.RESULT_OK,
            Intent().putExtra("dealer_id", "1").putExtra("dealer_name", "Sudirman"))
        val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
        form.findViewById<TextView>(R.id.selectDate).text = monday.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        form.findViewById<TextView>(R.id.selectTime).text = "10:00"
        form.findViewById<TextView>(R.id.submit_button).performClick()
        car.waitFor { form.isFinishing }

        val booking = car.call("GET", "servicebooking?status=1").getAsJsonArray("data")[0].asJsonObject
        assertEquals(1, booking.get("dealer_id").asInt)
        assertEquals(monday.toString(), booking.get("service_date").asString)
    }
}
