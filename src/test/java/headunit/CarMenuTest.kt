/*
 * Checks the projection set's menu gating. With no user, tapping booking starts no screen. After
 * sign-in, with a profile holding name, phone, city and province cached and a vehicle registered
 * on the server, both booking and emergency start their screens.
 */
package headunit

import android.app.Application
import android.os.Looper
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.weblink.activity.BookingActivity
import id.co.sellara.mitsubishimotors.weblink.activity.EmergencyActivity
import id.co.sellara.mitsubishimotors.weblink.activity.MenuActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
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

/** The car menu: booking and emergency open only for a signed-in user with a complete profile and a vehicle. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarMenuTest {
    private val car = CarScreens(GetVehicleModules.modules + ViewModelModule.modules)

    @After
    fun stop() = car.stop()

    /** Taps [button] and tells whether [screen] opened (it opens from the application context). */
    private fun opens(menu: MenuActivity, button: Int, screen: Class<*>): Boolean {
        car.tap(menu, button)
        val opened = mutableSetOf<String>()
        car.waitFor {
            // Drains every queued start into the set, because other screens may be started before
            // the wanted one. The loop breaks when the queue is empty, and waitFor idles the
            // looper between passes.
            while (true) opened += (shadowOf(car.app).nextStartedActivity ?: break).component!!.className
            screen.name in opened
        }
        return screen.name in opened
    }

    @Test
    fun menuOpensBookingAndEmergencyForAnEligibleDriver() {
        car.startProjection()
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the opening animation and login check

        car.tap(menu, R.id.button_booking)
        car.waitFor { true }
        assertNull(shadowOf(car.app).nextStartedActivity) // signed out: the login prompt only

        car.signIn()
        // Cached directly: this profile, with name, phone, city and province, stands for a
        // complete one, and no server fetch is needed.
        CachePrefs.cachedData = ProfileModel.Data(fullname = "Rina", phone = "0812", city_id = 1, province_id = 1)
        // Registers a vehicle for the signed-in user, sent with the session token that signIn
        // stored.
        car.call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""")
        assertTrue(opens(menu, R.id.button_booking, BookingActivity::class.java))
        assertTrue(opens(menu, R.id.button_emergency, EmergencyActivity::class.java))
    }
}
