/*
 * Handles a throttled tap on a thematic banner by following its info URL; a null URL does nothing.
 * When the URL type is exactly "deep_link", openUrl routes the link inside the app and
 * recordDeepLink then reports it. Any other type, including null, opens the URL in WebViewActivity
 * with an "Info Detail" toolbar title.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel

class BannerClickListener(private val data: ThematicModel.Data, private val homeFragment: HomeFragment) : ClickThrottleListener() {
    override fun onThrottledClick(view: View) {
        // Read once into a local so the null check below smart-casts it for both branches.
        val link = data.bg_img_info_url

        if (link != null) {
            if (data.bg_img_info_url_type == "deep_link") {
                openUrl(homeFragment, link)
                homeFragment.recordDeepLink(link)
            } else {
                homeFragment.startActivity(
                    ActivityNavigator.createIntent(
                        homeFragment.requireActivity(),
                        WebViewActivity::class.java,
                    )
                        .putExtras(
                            bundleOf(
                                Pair(
                                    WebFragment.toolbarTitleKey,
                                    "Info Detail"
                                ),
                                Pair(
                                    WebFragment.linkKey,
                                    link
                                ),
                            )
                        )
                )
            }
        }
    }
}
