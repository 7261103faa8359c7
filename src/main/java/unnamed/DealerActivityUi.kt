/*
 * Builds the dealer screen in code with Anko: a coordinator layout holding an app bar and a
 * full-size frame with id fragmentContainer for the activity's fragments. createView adds the app
 * bar before the frame. While the toolbar is built it becomes the owning activity's support action
 * bar, its back arrow calls the activity's onBackPressed, and its title view is stored in
 * titleView.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout

class DealerActivityUi : AnkoComponent<DealerActivity> {

    /**
     * Assigned only inside createAppBar, so reading it before createView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleView: TextView

    override fun createView(ui: AnkoContext<DealerActivity>) = with(ui) {
        coordinatorLayout {
            createAppBar(ui)
            createContent(ui)
        }
    }

    fun _CoordinatorLayout.createContent(ui: AnkoContext<DealerActivity>): FrameLayout =
        frameLayout {
            id = R.id.fragmentContainer

        }.lparams(width = matchParent, height = matchParent) {
            // Lets the coordinator place the frame below the AppBarLayout instead of at the top,
            // where the bar would cover it.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }

    fun _CoordinatorLayout.createAppBar(ui: AnkoContext<DealerActivity>): AppBarLayout =
        appBarLayout(
            theme = R.style.AppBarOverlay
        ) {
            layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Disable shadow
                outlineProvider = null
                // outlineProvider and elevation only exist from API 21, hence the version check
                // around them.
                elevation = 0f
            }

            toolbar(
                theme = R.style.ToolbarTheme
            ) {
                ui.owner.setSupportActionBar(this)
                relativeLayout {
                    titleView = textView {
                        textSize = 18f
                        textPrimaryColor()
                        regularTypeface()
                        textResource = R.string.dealer_title
                        gravity = Gravity.CENTER
                    }.lparams(
                        width = wrapContent,
                        height = matchParent
                    ) {
                        alignParentLeft()
                    }
                }.lparams(
                    width = matchParent,
                    height = matchParent
                )
                navigationIconResource = R.drawable.ic_arrow_back
                setNavigationOnClickListener { ui.owner.onBackPressed() }
            }.lparams(width = matchParent, height = dimenAttr(android.R.attr.actionBarSize)) {
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // A thin divider under the toolbar, with its height taken from the divider_height
            // dimension.
            view {
                backgroundColorResource = R.color.divider
            }.lparams(width = matchParent, height = dimen(R.dimen.divider_height))

        }
}
