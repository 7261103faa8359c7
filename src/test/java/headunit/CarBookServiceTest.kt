/*
 * Books a service through the car-screen booking form under projection and reads the booking back
 * from the server. A second test checks that the form opens for a user who has no vehicle. Both
 * tests sign in and start projection on CarScreens first. The second test swaps the main thread's
 * uncaught-exception handler to collect anything thrown while the form loads, and reads the form's
 * view model by reflection through its delegate field. It restores the handler before asserting.
 */
package headunit

import android.app.Application
import android.widget.TextView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.weblink.activity.BookingCreateActivity
import id.co.sellara.mitsubishimotors.weblink.activity.ListServiceTypeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.BookingSummary
import unnamed.GetVehicleModules
import unnamed.HistoryModules
import unnamed.NavigationTabs

/** Booking a service on the car screen: vehicle, service type, dealer, date and time go to the server as one booking. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarBookServiceTest {
    // VehicleModules is internal to the app's compilation unit; MyApp joins these same modules.
    private val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
    /**
     * CarScreens is built from the vehicle-lookup, vehicle and history module lists together.
     */
    private val car = CarScreens(GetVehicleModules.modules + vehicleModules + HistoryModules.modules)

    @After
    fun stop() = car.stop()

    @Test
    fun bookedServiceReachesTheServer() {
        car.signIn()
        car.startProjection()
        // bookService returns the date the booking was made for, and its toString is compared with
        // the server's service_date.
        val monday = car.bookService(BookingCreateActivity::class.java, ListServiceTypeActivity::class.java, R.id.selectDealer, R.id.submit_button)

        // The first entry the server returns for status=1 is taken as the booking just made.
        val booking = car.call("GET", "servicebooking?status=1").getAsJsonArray("data")[0].asJsonObject
        assertEquals(1, booking.get("dealer_id").asInt)
        assertEquals(monday.toString(), booking.get("service_date").asString)
    }

    @Test
    fun bookingFormOpensForAUserWithoutAVehicle() {
        car.signIn()
        car.startProjection()
        val thrown = mutableListOf<Throwable>()
        val mainThread = Thread.currentThread()
        val previous = mainThread.uncaughtExceptionHandler
        // Exceptions that reach the main thread while the form sets up and loads are collected
        // instead of ending the test, so the assertion below can list all of them.
        mainThread.setUncaughtExceptionHandler { _, e -> thrown += e }
        val screen = Robolectric.buildActivity(BookingCreateActivity::class.java).setup().get()
        // A delegated Kotlin property is backed by a field named viewModel$delegate that holds the
        // Lazy. Making it accessible lets the test reach the form's view model, and reading value
        // creates it if it has not been created yet.
        val form = BookingCreateActivity::class.java.getDeclaredField("viewModel\$delegate").apply { isAccessible = true }
        val vehicles = ((form.get(screen) as Lazy<*>).value as BookingSummary).vehicles
        car.waitFor { vehicles.value != null }
        // The previous handler is put back once loading is done, so uncaught exceptions on this
        // thread are handled as before.
        mainThread.uncaughtExceptionHandler = previous
        assertEquals(emptyList<Throwable>(), thrown)
        assertEquals(0, vehicles.value!!.size)
        // Without any vehicle, the vehicle field stays empty.
        assertEquals("", screen.findViewById<TextView>(R.id.selectVehicle).text.toString())
    }
}
