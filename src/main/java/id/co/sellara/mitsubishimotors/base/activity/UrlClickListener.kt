/*
 * Listener that, on a throttled click with a non-null url, opens that url through
 * NavigationUtils.navigateTo from the given activity.
 */
package id.co.sellara.mitsubishimotors.base.activity

import android.view.View
import unnamed.*

class UrlClickListener(
    private val url: String?,
    private val activity: WebViewActivityBettermode
) : ClickThrottleListener() {
    override fun onThrottledClick(v: View) {
        url?.let { NavigationUtils.navigateTo(activity, it) }
    }
}
