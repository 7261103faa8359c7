/*
 * Checks where a tap on CouponActivity's all-coupons row leads for three kinds of user: signed
 * out, signed in without a vehicle, and signed in with one. Koin starts in init with the network
 * and special-event modules, against VehicleBackend's app. JUnit builds a new instance for each
 * test, so every test gets a fresh Koin, which @After stops before stopping the backend.
 */
package features

import android.widget.RelativeLayout
import id.co.sellara.mitsubishimotors.R
import bookings.call
import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsActivity
import id.co.sellara.mitsubishimotors.features.specialevent.CouponActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import unnamed.SpecialEventModules
import unnamed.networkModules
import vehicles.VehicleBackend
import java.time.Duration

/** Smart-package coupons: the catalogue needs a signed-in user with a vehicle; the screen asks for what is missing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CouponScreenTest {
    private val backend = VehicleBackend()

    init {
        startKoin { androidContext(backend.app); modules(networkModules + SpecialEventModules.modules) }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    private fun openAllCoupons(): String {
        val screen = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        // Robolectric's clock is moved on six seconds between building the screen and the click,
        // in every test of this class.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        screen.findViewById<RelativeLayout>(R.id.relativeLayout_all_coupon).performClick()
        backend.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    @Test
    fun signedInWithoutVehicleIsAskedToAddOne() {
        backend.signIn()
        assertEquals("You should add new car to your vehicle list. Do it now?", openAllCoupons())
    }

    @Test
    fun withVehicleOpensTheServersCoupons() {
        // The vehicle is added through the server with the token that signIn returns, so the
        // account already has a car when the screen loads.
        backend.server.call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""", backend.signIn())
        val screen = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        screen.findViewById<RelativeLayout>(R.id.relativeLayout_all_coupon).performClick()
        // peekNextStartedActivity waits without consuming the intent, which leaves
        // nextStartedActivity to take it for the check below.
        backend.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(AvailableCouponsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun signedOutIsAskedToLogIn() {
        assertEquals(backend.app.getString(R.string.login_required), openAllCoupons())
    }
}
