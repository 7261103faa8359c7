package id.co.sellara.mitsubishimotors.features.servicebooking

import android.os.Bundle

import unnamed.ActivityBinder
import unnamed.ActivityBinderHelper
import unnamed.BaseActivity
import unnamed.openDeepLink

class ServiceBookingActivity : BaseActivity() {

    @JvmField
    val binder = ActivityBinder()

    /**
     * Attaches the binder before handing off, then routes to service booking through a fixed deep
     * link carrying campaign tracking parameters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityBinderHelper.attach(binder, this)
        openDeepLink("sellara://servicebooking?type=main&utm_source=mobileapp&term=android&campaign=ServiceBooking")
    }
}
