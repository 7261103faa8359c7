package id.co.sellara.mitsubishimotors.features.sparepart

import android.os.Bundle
import unnamed.BaseActivity
import unnamed.Tracker
import unnamed.TrackerBinder

class SparePartContainerActivity : BaseActivity() {
    val tracker = Tracker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page view is tracked, then the catalogue's deep link. The query string tags the source
        // as the Android app.
        trackPage("page_sparepart")
        TrackerBinder.bind(tracker, this)
        openDeeplink("sellara://spareparts?utm_source=mobileapp&term=android&campaign=SparePart")
    }
}
