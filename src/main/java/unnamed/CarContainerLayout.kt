/*
 * Builds the view for CarContainerActivity in code with Anko. The layout is a coordinator layout
 * holding an app bar, followed by a full-size frame with id carFragmentContainer that hosts
 * fragments. The app bar stacks a toolbar, which holds a title and a back icon, above a thin
 * divider view. titleView is assigned while the toolbar is built, so the activity can change the
 * title once createView has run.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.car.CarContainerActivity
import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout

class CarContainerLayout : AnkoComponent<CarContainerActivity> {

    /**
     * Assigned inside createAppBar. Reading it before createView throws, since it is lateinit.
     */
    lateinit var titleView: TextView

    override fun createView(ui: AnkoContext<CarContainerActivity>): View {
        return ui.coordinatorLayout {
            // The app bar is added before the frame, so it is the coordinator's first child.
            createAppBar(ui)
            createContentFrame(ui)
        }
    }

    /**
     * Being an extension on _CoordinatorLayout makes frameLayout add the frame into that
     * coordinator.
     */
    fun _CoordinatorLayout.createContentFrame(ui: AnkoContext<CarContainerActivity>): FrameLayout {
        return frameLayout {
            id = R.id.carFragmentContainer
        }.lparams(width = matchParent, height = matchParent) {
            // ScrollingViewBehavior places the frame below the app bar and links its scrolling to
            // the app bar.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
    }

    fun _CoordinatorLayout.createAppBar(ui: AnkoContext<CarContainerActivity>) : AppBarLayout {
        return appBarLayout(R.style.AppBar) {
            lparams(width = matchParent, height = wrapContent)
            // outlineProvider and elevation exist only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Remove the default app bar shadow
                outlineProvider = null
                elevation = 0f
            }
            toolbar(R.style.AppToolbar) {
                relativeLayout {
                    // The text is centred within its own wrap-content width, and that view is
                    // pinned to the left of the toolbar.
                    titleView = textView {
                            textSize = 18f
                            applySecondaryTextStyle()
                            applyCustomFont()
                            gravity = Gravity.CENTER
                            setTextRes(R.string.app_name)
                    }.lparams(wrapContent, matchParent) {
                        alignParentLeft()
                    }
                }.lparams(matchParent, matchParent)

                navigationIconResource = R.drawable.ic_back

                // The back icon delegates to the owning activity's onBackPressed.
                setNavigationOnClickListener { ui.owner.onBackPressed() }
            }.lparams(width = matchParent, height = dimenAttr(android.R.attr.actionBarSize)) {
                scrollFlags = 4
            }

            // A full-width divider of height mm_dp_3, drawn with the slider background drawable,
            // sits below the toolbar.
            view {
                backgroundResource = R.drawable.medium_grey_one_one_vector_slider_bg
            }.lparams(matchParent, dimen(R.dimen.mm_dp_3))
        }
    }

}
