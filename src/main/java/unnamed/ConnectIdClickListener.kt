package unnamed

import android.view.View

class ConnectIdClickListener(private val homeFragment: HomeFragment) : ClickThrottleListener() {
    override fun onThrottledClick(view: View) {
        // Logged before any link is tried, so the click is recorded even if both links fail.
        homeFragment.logMoengageEvent("Mitsubishi Connect ID", ConnectIdEventLogger)
        // Falls back to the store page when the app link cannot be opened
        if (!openUrl(homeFragment, "mmccs://")) {
            openUrl(
                homeFragment,
                "https://play.google.com/store/apps/details?id=mmth.connecting_car_mmth"
            )
        }
    }
}
