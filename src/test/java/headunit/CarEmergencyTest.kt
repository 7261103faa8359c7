/*
 * Checks that the projection set's emergency screen starts an ACTION_CALL intent to a fixed tel:
 * number when its call button is tapped. The call and location permissions are granted first. The
 * Koin modules are built from holder objects that are looked up by reflection.
 */
package headunit

import android.Manifest
import android.app.Application
import android.content.Intent
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.weblink.activity.EmergencyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.koin.core.module.Module
import org.koin.dsl.module

/** The emergency screen on the car: the call button dials the roadside helpline. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarEmergencyTest {
    private val car = CarScreens(listOf(
        declared("BengkelSiagaDataSourceModule", "declareDataSourceModule"),
        declared("CancelBookingRepositoryModule", "declareRepositoryModule"),
        declared("CancelBookingViewModelModule", "declareViewModelModule")
    ))

    /** Bengkel Siaga's Koin declarations, from their holders (internal to the app's compilation unit). */
    private fun declared(holder: String, function: String) = module {
        // Loads unnamed.<holder> and takes its Kotlin object INSTANCE. It then calls
        // <function>(Module) on that object with the module under construction, so the holder's
        // declarations land in this module. A missing class, field or method throws as soon as the
        // module is built, which happens when CarScreens is created.
        val type = Class.forName("unnamed.$holder")
        type.getMethod(function, Module::class.java).invoke(type.getField("INSTANCE").get(null), this)
    }

    @After
    fun stop() = car.stop()

    @Test
    fun callButtonDialsTheHelpline() {
        car.startProjection()
        // All three permissions are granted before the screen is built, so it starts up already
        // holding them.
        shadowOf(car.app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = Robolectric.buildActivity(EmergencyActivity::class.java).setup().get()
        car.tap(screen, R.id.buttonCall)

        // The dial is read as the next activity started from the emergency screen itself.
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:08001234567", call.dataString)
    }
}
