package id.co.sellara.mitsubishimotors.features.servicebooking

import android.os.Bundle

import unnamed.ActivityBinder
import unnamed.ActivityBinderHelper
import unnamed.BaseActivity

class ServiceBookingActivity : BaseActivity() {

    @JvmField
    val binder = ActivityBinder()

    /**
     * Attaches the binder (the bookings list and its add button), then tracks the screen's deep link with its
     * campaign parameters, as the test drive screen does.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityBinderHelper.attach(binder, this)
        trackDeeplink("sellara://servicebooking?type=main&utm_source=mobileapp&term=android&campaign=ServiceBooking")
    }
}
