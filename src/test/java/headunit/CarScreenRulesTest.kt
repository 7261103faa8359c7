/*
 * Checks two rules that the car screens rest on. The USB set's date picker finishes at once unless
 * an accessory is attached, and a detach broadcast closes it only when it carries that accessory.
 * The clamped time picker pulls an opening time outside its bounds back into them and keeps one
 * inside. No Koin modules are needed, so CarScreens gets an empty list.
 */
package headunit

import android.app.Application
import android.content.Intent
import android.hardware.usb.UsbManager
import id.co.sellara.mitsubishimotors.kenwood.activity.DatePickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The rules the car screens rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarScreenRulesTest {
    private val car = CarScreens(emptyList())

    @After
    fun stop() = car.stop()

    @Test
    fun usbScreensStayOnlyWhileTheAccessoryIsAttached() {
        // No accessory is attached yet, so the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(DatePickerActivity::class.java).setup().get().isFinishing)

        car.plugAccessory()
        val screen = Robolectric.buildActivity(DatePickerActivity::class.java).setup().get()
        assertFalse(screen.isFinishing)
        // A detach broadcast without the accessory is ignored; with it, the screen closes.
        car.app.sendBroadcast(Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED))
        car.waitFor { true }
        assertFalse(screen.isFinishing)
        val usb = car.app.getSystemService(UsbManager::class.java)
        // The extra carries the attached accessory itself, read back from the shadowed
        // UsbManager's list.
        car.app.sendBroadcast(Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, usb.accessoryList!![0]))
        car.waitFor { screen.isFinishing }
    }

    @Test
    fun bookingTimePickerKeepsTheDealersHours() {
        var picked = ""
        // Opened late in the evening, as the booking form opens it at the current time.
        val dialog = unnamed.ClampedTimePickerDialog(car.app, 0, { _, h, m -> picked = "%02d:%02d".format(h, m) }, 23, 40, true)
        dialog.setMinTime(9, 0)
        dialog.setMaxTime(16, 0)
        dialog.show()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("16:00", picked)
    }

    @Test
    fun bookingTimePickerKeepsALaterMinuteOfTheOpeningHour() {
        var picked = ""
        // 09:30 lies inside 09:00 to 16:00, so it is kept as is rather than reset to the opening
        // minute.
        val dialog = unnamed.ClampedTimePickerDialog(car.app, 0, { _, h, m -> picked = "%02d:%02d".format(h, m) }, 9, 30, true)
        dialog.setMinTime(9, 0)
        dialog.setMaxTime(16, 0)
        dialog.show()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("09:30", picked)
    }
}
