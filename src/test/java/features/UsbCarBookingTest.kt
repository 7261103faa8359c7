/*
 * Runs one booking end to end through the USB-accessory car activities under Robolectric.
 * CarScreens is built from the vehicle-lookup, vehicle and history modules, signs in, plugs the
 * accessory, and books a service through the create and service-type screens, using the given
 * dealer field and submit button ids. The booking list must then show one in-progress row.
 * Clicking it starts the detail activity, which is built from that intent, and its plate text is
 * checked once loaded.
 */
package features

import android.app.Application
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

/** The USB-accessory car screens: book a service, see it in the in-progress list, open its detail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UsbCarBookingTest {
    /**
     * VehicleModules is looked up by name, and its Kotlin object's static INSTANCE field is read
     * and cast to NavigationTabs to get its modules. A missing class or field throws while the
     * test instance is built, failing every test here.
     */
    private val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
    private val car = CarScreens(GetVehicleModules.modules + vehicleModules + HistoryModules.modules)

    @After
    fun stop() = car.stop()

    /**
     * Lays the list out in a 1000x2000 box so the row's holder is bound before it is clicked; an
     * unbound row makes the !! throw.
     */
    private fun RecyclerView.clickRow(position: Int) {
        measure(0, 0); layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun bookedServiceIsListedInProgressAndShownInDetail() {
        car.signIn()
        car.plugAccessory()
        car.bookService(BookingCreateActivity::class.java, ListServiceTypeActivity::class.java, R.id.etDEV_DealerName, R.id.btnDEV_Submit)

        val lists = Robolectric.buildActivity(BookingActivity::class.java).setup().get()
        val inProgress = lists.findViewById<RecyclerView>(R.id.recyclerServiceStatus)
        // Exactly one in-progress booking is expected: the one just made.
        car.waitFor { (inProgress.adapter?.itemCount ?: 0) == 1 }
        inProgress.clickRow(0)
        // The shadow only records the started intent, so the detail activity is built from it by
        // hand below.
        val detailIntent = shadowOf(lists).nextStartedActivity
        assertEquals(BookingDetailActivity::class.java.name, detailIntent.component!!.className)

        val detail = Robolectric.buildActivity(BookingDetailActivity::class.java, detailIntent).setup().get()
        val plate = detail.findViewById<TextView>(R.id.plateNumber)
        // The plate text fills in after setup, so it is read only once it is non-empty.
        car.waitFor { plate.text.isNotEmpty() }
        assertEquals("D 1234 AB", plate.text.toString())
    }
}
