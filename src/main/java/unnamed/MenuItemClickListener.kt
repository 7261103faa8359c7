/*
 * Turns a tap on a home menu row into navigation. An instance can be passed wherever a
 * (RecyclerView, Int, View) -> Unit callback is expected. invoke forwards to handleItemClick,
 * which reads the MenuObject at the tapped position from the adapter's current list. A more-menu
 * row opens a dialog built from the shared MenuModel. Any other row is routed first by its
 * validation value, then by its code and type, and ends in a web view activity, a view-model
 * route, the community screen or an opened URL. Route and community calls run in coroutines
 * started on the fragment, while web view activities start directly.
 */
package unnamed

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV3
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV4
import id.co.sellara.mitsubishimotors.features.home.model.MenuModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuObject
import kotlinx.coroutines.launch

/**
 * Holds three things: the adapter whose current list is indexed by position, the MenuModel handed
 * to the more-menu dialog, and the fragment that supplies coroutines, its view model, its child
 * fragment manager and activity launches.
 */
class MenuItemClickListener(
    private val adapter : MenuListAdapter,
    private val menuModel: MenuModel,
    private val homeFragment: HomeFragment
) : (RecyclerView, Int, View) -> Unit {

    /**
     * Lets the instance itself serve as the click lambda; handleItemClick receives recyclerView
     * and view but never reads them.
     */
    override fun invoke(recyclerView: RecyclerView, position: Int, view: View) {
        handleItemClick(recyclerView,position,view)
    }

    fun handleItemClick(recyclerView: RecyclerView, position: Int, v: View) {
        // position must be a valid index into currentList and the element there must be a
        // MenuObject, otherwise the lookup or the cast throws.
        val items = adapter.currentList[position] as MenuObject
        // A null type_link becomes an empty string for the route and URL calls; the web view
        // bundles below read items.type_link directly, so they may carry null.
        val link = items.type_link.orEmpty()
        val code = items.code

        Logger.log("cek payload 2 = ${code} / ${items.type_link} / ${items.validation} / ${items.type}")
        // Checked on the uncast list element; only true opens the dialog, and every other value
        // goes on to validation-based routing.
        when(adapter.currentList[position].isMoreMenu) {
            true -> {
                // The dialog receives the whole MenuModel under the "more menu" key and is shown
                // through the child fragment manager with the same string as its tag.
                val dialogMenu = MoreMenuDialog.newInstance(
                    bundleOf("more menu" to menuModel)
                )
                dialogMenu.show(homeFragment.childFragmentManager, "more menu")
            }
            else -> {
                // Three groups: "login", "complete-profile", and everything else, including a null
                // validation. The first two share most of their routing; the third never calls
                // routeMiniLoyalty.
                when(items.validation) {
                    "login" -> {
                        // rtb and service-booking go to fixed routes with the second argument
                        // true. The return is required: without it the if-chain below would also
                        // run for these codes and start a second navigation from type or
                        // type_link.
                        when(code) {
                            "rtb" -> {
                                homeFragment.launch {
                                    homeFragment.viewModel.routeMiniLoyalty(
                                        "sellara://realtimebooking",
                                        true
                                    )
                                }
                                return
                            }
                            "service-booking" -> {
                                homeFragment.launch {
                                    homeFragment.viewModel.routeMiniLoyalty(
                                        "sellara://servicebooking?type=main",
                                        true
                                    )
                                }
                                return
                            }
                        }
                        // my-vehicle uses a fixed route without the true flag; the chain is
                        // checked in order, so a matching code wins over type "webview".
                        if (code == "my-vehicle") {
                            homeFragment.launch {
                                homeFragment.viewModel.routeMiniLoyalty("sellara://vehicle?type=main")
                            }
                        } else if (code == "coupon") {
                            // Coupon web pages use WebViewActivityV4 with WebViewFragmentV4 keys.
                            // Other web pages pair WebFragment keys with WebViewActivityV3.
                            if (items.type == "webview") {
                                val b = bundleOf(
                                    WebViewFragmentV4.getToolbarTitleKey() to "",
                                    WebViewFragmentV4.getLinkKey() to items.type_link
                                )
                                val intent = ActivityNavigator.createIntent(homeFragment.requireActivity(), WebViewActivityV4::class.java).apply {
                                    putExtras(b)
                                }
                                homeFragment.startActivity(intent)
                            } else {
                                homeFragment.launch {
                                    homeFragment.viewModel.routeMiniLoyalty(link)
                                }
                            }
                        } else if (code == "mimate-bettermode") {
                            // mimate-bettermode opens the community only under "login" and the
                            // final branch; under "complete-profile" it falls through to the
                            // webview or route cases.
                            homeFragment.launch {
                                homeFragment.getCommunityModel().openCommunity()
                            }
                        } else if (items.type == "webview") {
                            val b = bundleOf(
                                WebFragment.toolbarTitleKey to "",
                                WebFragment.linkKey to items.type_link
                            )
                            val intent = ActivityNavigator.createIntent(homeFragment.requireActivity(), WebViewActivityV3::class.java).apply {
                                putExtras(b)
                            }
                            homeFragment.startActivity(intent)
                        } else {
                            homeFragment.launch {
                                homeFragment.viewModel.routeMiniLoyalty(link)
                            }
                        }
                    }
                    "complete-profile" -> {
                        // Same fixed routes and early returns as the "login" branch, for the same
                        // reason.
                        when(code) {
                            "rtb" -> {
                                homeFragment.launch {
                                    homeFragment.viewModel.routeMiniLoyalty(
                                        "sellara://realtimebooking",
                                        true
                                    )
                                }
                                return
                            }
                            "service-booking" -> {
                                homeFragment.launch {
                                    homeFragment.viewModel.routeMiniLoyalty(
                                        "sellara://servicebooking?type=main",
                                        true
                                    )
                                }
                                return
                            }
                        }
                        if(code == "my-vehicle") {
                            homeFragment.launch {
                                homeFragment.viewModel.routeMiniLoyalty("sellara://vehicle?type=main")
                            }
                        } else if (code == "coupon") {
                            if (items.type == "webview") {
                                val b = bundleOf(
                                    WebViewFragmentV4.getToolbarTitleKey() to "",
                                    WebViewFragmentV4.getLinkKey() to items.type_link
                                )
                                val intent = ActivityNavigator.createIntent(homeFragment.requireActivity(), WebViewActivityV4::class.java).apply {
                                    putExtras(b)
                                }
                                homeFragment.startActivity(intent)
                            } else {
                                homeFragment.launch {
                                    // Unlike the "login" branch, a coupon that is not a webview
                                    // goes through openTypeLinkFromState here instead of
                                    // routeMiniLoyalty.
                                    openTypeLinkFromState(homeFragment, link)
                                }
                            }
                        } else if (items.type == "webview") {
                            val b = bundleOf(
                                WebFragment.toolbarTitleKey to "",
                                WebFragment.linkKey to items.type_link
                            )

                            val intent = ActivityNavigator.createIntent(homeFragment.requireActivity(), WebViewActivityV3::class.java).apply {
                                putExtras(b)
                            }
                            homeFragment.startActivity(intent)
                        } else {
                            homeFragment.launch {
                                homeFragment.viewModel.routeMiniLoyalty(link)
                            }
                        }
                    }
                    else -> {
                        // mimate always opens WebViewActivityV3, whatever its type, because this
                        // check comes before the type test.
                        if(code == "mimate") {
                            val b = bundleOf(
                                WebFragment.toolbarTitleKey to "",
                                WebFragment.linkKey to items.type_link
                            )

                            val intent = ActivityNavigator.createIntent(homeFragment.requireActivity(), WebViewActivityV3::class.java).apply {
                                putExtras(b)
                            }

                            homeFragment.startActivity(intent)
                        } else if(code == "mimate-bettermode") {
                            homeFragment.launch {
                                homeFragment.getCommunityModel().openCommunity()
                            }
                        } else if(items.type == "webview"){
                            val b = bundleOf(
                                WebFragment.toolbarTitleKey to "",
                                WebFragment.linkKey to items.type_link
                            )

                            val intent = ActivityNavigator.createIntent(homeFragment.requireActivity(), WebViewActivityV3::class.java).apply {
                                putExtras(b)
                            }

                            homeFragment.startActivity(intent)
                        } else {
                            // No coroutine here: the URL is opened right away and the same link is
                            // then passed to recordDeepLink, in that order.
                            homeFragment.openUrl(link)

                            homeFragment.recordDeepLink(link)
                        }
                    }
                }
            }
        }
    }
}
