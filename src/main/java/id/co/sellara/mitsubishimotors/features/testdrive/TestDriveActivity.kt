/*
 * Shows the test drive screen and sends page and deeplink tracking once in onCreate. onCreate also
 * starts a timer that clears bounceEnabled after five seconds. onBackPressed logs a bounce event
 * only while that flag is still set.
 */
package id.co.sellara.mitsubishimotors.features.testdrive

import android.os.Bundle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.TestDriveLayout
import unnamed.ViewAttacher

class TestDriveActivity : BaseActivity() {

    /**
     * Starts true and only ever changes to false, in startBounceTrack's coroutine. After that,
     * back presses skip trackBounce.
     */
    private var bounceEnabled = true

    private val observer = TestDriveLayout()

    override fun onBackPressed() {
        if (bounceEnabled) {
            trackBounce()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewAttacher.attach(observer, this)

        trackPage("page_test_drive")
        trackDeeplink("sellara://testdrive?type=main&utm_source=mobileapp&term=android&campaign=TestDrive")

        startBounceTrack()
    }

    // Leaving the page within the first 5 seconds is tracked as a bounce
    private fun startBounceTrack(){
        launch(

        ) {
            delay(5000)
            bounceEnabled = false
        }
    }

    private fun trackBounce(){
        // BookTestDriveLogger is passed as a function object that adds current_page to whatever
        // mutable parameter list it is invoked with.
        setMoengageLogEvent("Book Test Drive - Bounced" , BookTestDriveLogger)
    }
}
