/*
 * Routes a tap on a home menu entry to its destination, and is shaped as a (RecyclerView, Int,
 * View) function so it can be handed over as the click callback. It takes the tapped item from the
 * adapter's current list and branches first on its validation value, then on its code, then on its
 * type. A destination is reached by calling the view model's routeMiniLoyalty from the fragment's
 * launch block, by opening the community screen, by starting WebViewActivityV3 with the link, or
 * by calling openUrl and then recordDeepLink.
 */
package unnamed

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import kotlinx.coroutines.launch
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV3

class MenuItemClickHandler(
    private val menuAdapter: MenuListAdapter,
    private val fragment: HomeFragment
) : (RecyclerView, Int, View) -> Unit {

    override fun invoke(recyclerView: RecyclerView, position: Int, view: View) {
        // The position must be a valid index in currentList, or the lookup throws.
        val menu = menuAdapter.currentList[position]
        // A null type_link becomes an empty string, so every branch below gets a non-null link.
        val linkKey = menu.type_link.orEmpty()
        val type = menu.code
        Logger.debug("cek payload = ${menu.code} / ${menu.type_link} / ${menu.validation} / ${menu.type}")

        if (menu.validation == "login") {
            // A matching code launches a fixed route and returns; any other code falls through to
            // the type check below.
            when (type) {
                "my-vehicle" -> {
                    fragment.launch {
                        fragment.viewModel.routeMiniLoyalty("sellara://vehicle?type=main")
                    }
                    return
                }
                "rtb" -> {
                    fragment.launch {
                        // The extra true is passed only for the "rtb" and "service-booking"
                        // routes, in both validation branches.
                        fragment.viewModel.routeMiniLoyalty("sellara://realtimebooking", true)
                    }
                    // Without this return, the type check below would start a second navigation
                    // for the same tap.
                    return
                }
                "mvr" -> {
                    fragment.launch {
                        fragment.viewModel.routeMiniLoyalty("sellara://mvrevamp?type=main")
                    }
                    return
                }
                "service-booking" -> {
                    fragment.launch {
                        fragment.viewModel.routeMiniLoyalty("sellara://servicebooking?type=main", true)
                    }
                    return
                }
                "mimate-bettermode" -> {
                    fragment.launch {
                        fragment.getCommunityModel().openCommunity()
                    }
                    return
                }
            }

            // Only when the code matched no case above: a "webview" type opens the link with an
            // empty toolbar title, and any other type sends the raw link to routeMiniLoyalty.
            if (menu.type == "webview") {
                val bundle = bundleOf(WebFragment.toolbarTitleKey to "", WebFragment.linkKey to linkKey)
                val intent = ActivityNavigator.createIntent(fragment.requireActivity(), WebViewActivityV3::class.java)
                intent.putExtras(bundle)
                fragment.startActivity(intent)
            } else {
                fragment.launch {
                    fragment.viewModel.routeMiniLoyalty(linkKey)
                }
            }
        } else if (menu.validation == "complete-profile") {
            // Unlike the login branch, "mvr" and "mimate-bettermode" have no case here, so they
            // fall through to the type check.
            when (type) {
                "my-vehicle" -> {
                    fragment.launch {
                        fragment.viewModel.routeMiniLoyalty("sellara://vehicle?type=main")
                    }
                    return
                }
                "rtb" -> {
                    fragment.launch {
                        fragment.viewModel.routeMiniLoyalty("sellara://realtimebooking", true)
                    }
                    return
                }
                "service-booking" -> {
                    fragment.launch {
                        fragment.viewModel.routeMiniLoyalty("sellara://servicebooking?type=main", true)
                    }
                    return
                }
            }

            if (menu.type == "webview") {
                val bundle = bundleOf(WebFragment.toolbarTitleKey to "", WebFragment.linkKey to linkKey)
                val intent = ActivityNavigator.createIntent(fragment.requireActivity(), WebViewActivityV3::class.java)
                intent.putExtras(bundle)
                fragment.startActivity(intent)
            } else {
                fragment.launch {
                    fragment.viewModel.routeMiniLoyalty(linkKey)
                }
            }
        } else {
            // With any other validation value, the code is checked before the type, so "mimate"
            // opens the web view whatever its type is.
            if (type == "mimate") {
                val bundle = bundleOf(WebFragment.toolbarTitleKey to "", WebFragment.linkKey to linkKey)
                val intent = ActivityNavigator.createIntent(fragment.requireActivity(), WebViewActivityV3::class.java)
                intent.putExtras(bundle)
                fragment.startActivity(intent)
            } else if (type == "mimate-bettermode") {
                fragment.launch {
                    fragment.getCommunityModel().openCommunity()
                }
            } else {
                if (menu.type == "webview") {
                    val bundle = bundleOf(WebFragment.toolbarTitleKey to "", WebFragment.linkKey to linkKey)
                    val intent = ActivityNavigator.createIntent(fragment.requireActivity(), WebViewActivityV3::class.java)
                    intent.putExtras(bundle)
                    fragment.startActivity(intent)
                } else {
                    // This is the only path that calls recordDeepLink, and it runs after openUrl.
                    openUrl(fragment, linkKey)
                    fragment.recordDeepLink(linkKey)
                }
            }
        }
    }
}
