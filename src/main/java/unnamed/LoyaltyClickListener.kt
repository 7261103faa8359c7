/*
 * On a throttled tap, asks the home view model to check mini-loyalty status for the model's URL,
 * using an empty string when that URL is null.
 */
package unnamed

import android.view.View
import id.co.sellara.mitsubishimotors.features.home.model.MiniLoyaltyModel

class LoyaltyClickListener(private val homeFragment: HomeFragment, private val model: MiniLoyaltyModel) : ClickThrottleListener() {
    override fun onThrottledClick(view: View) {
        homeFragment.viewModel.checkMiniLoyaltyStatus(model.urlMiniLoyalty.orEmpty())
    }
}
