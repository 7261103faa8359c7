/*
 * Checks that two buttons of the USB-accessory car menu start the booking list and the emergency
 * screen, for a signed-in driver with a cached profile and one registered vehicle. The opens
 * helper taps a button through CarScreens, then collects started intents from both the
 * application's shadow and the menu activity's shadow until the expected class appears. @After
 * clears the cached profile before stopping CarScreens, so the next test starts without one.
 */
package features

import android.app.Application
import android.os.Looper
import headunit.CarScreens
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.kenwood.activity.BookingActivity
import id.co.sellara.mitsubishimotors.kenwood.activity.EmergencyActivity
import id.co.sellara.mitsubishimotors.kenwood.activity.MenuActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.CachePrefs
import unnamed.GetVehicleModules
import unnamed.ViewModelModule
import java.time.Duration

/** The USB-accessory car menu opens the booking lists and the emergency screen for a driver with a car. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UsbCarMenuTest {
    private val car = CarScreens(GetVehicleModules.modules + ViewModelModule.modules)

    @After
    fun stop() {
        CachePrefs.setCachedData<Any?>(null)
        car.stop()
    }

    private fun opens(menu: MenuActivity, button: Int, screen: Class<*>): Boolean {
        car.tap(menu, button)
        val opened = mutableSetOf<String>()
        car.waitFor {
            // The loop keeps removing intents, taking them from the application's shadow first and
            // then the menu's, until both return null and break ends it. Each class name goes into
            // the set, so earlier starts do not hide the expected one. The set is local to one
            // call.
            while (true) opened += (shadowOf(car.app).nextStartedActivity ?: shadowOf(menu).nextStartedActivity ?: break).component!!.className
            screen.name in opened
        }
        return screen.name in opened
    }

    @Test
    fun menuOpensBookingAndEmergency() {
        car.plugAccessory()
        car.signIn()
        // The cached profile and the vehicle created through the server both exist before the menu
        // activity is built.
        CachePrefs.setCachedData(ProfileModel.Data(fullname = "Rina", phone = "0812", city_id = 1, province_id = 1))
        car.call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""")
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // Idling the main looper for four seconds runs any work the menu delayed after setup
        // before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(opens(menu, R.id.g, BookingActivity::class.java))
        assertTrue(opens(menu, R.id.i, EmergencyActivity::class.java))
    }
}
