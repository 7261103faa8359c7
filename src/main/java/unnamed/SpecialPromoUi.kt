/*
 * Builds the special promo screen in code with Anko-style builders: a coordinator layout holding a
 * flat app bar, above a frame that hosts the promo list fragment. The app bar holds a toolbar with
 * a back arrow and a custom title, followed by a thin divider. titleTextView keeps the created
 * title so callers can change its text later; it stays null until createView has run.
 */
package unnamed

import android.animation.LayoutTransition
import android.os.Build
import android.view.Gravity
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.specialevent.SpecialPromoActivity
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.design.themedAppBarLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SpecialPromoUi : UiComponent<SpecialPromoActivity> {

    var titleTextView: TextView? = null

    override fun createView(ui: Scope<SpecialPromoActivity>): CoordinatorLayout {
        return ui.coordinatorLayout {
            // Animates children as they appear, disappear or change size within the coordinator.
            layoutTransition = LayoutTransition()

            createAppBar(this, ui)
            createFragmentContainer(this, ui)
        }
    }

    fun createFragmentContainer(coordinator: LinkedCoordinatorLayout, ui: Scope<SpecialPromoActivity>) = with(coordinator) {
        frameLayout {
            id = R.id.fragment_container

            // The tag check keeps a second list fragment from being added when the activity is
            // recreated and the fragment manager restores the existing one.
            if (ui.owner.supportFragmentManager.findFragmentByTag(PromoListFragment.tag) == null) {
                ui.owner.supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, PromoListFragment.newInstance(), PromoListFragment.tag)
                    .commit()
            }
        }.lparams(matchParent, matchParent) {
            // The scrolling-view behavior places the frame below the app bar inside the
            // coordinator.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
    }

    fun createAppBar(coordinator: LinkedCoordinatorLayout, ui: Scope<SpecialPromoActivity>) = coordinator.themedAppBarLayout(R.style.AppBarTheme) {
        layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
        // Outline and elevation exist only from Lollipop on; clearing both removes the app bar
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = null
            elevation = 0.0f
        }

        themedToolbar(R.style.ToolbarTheme) {

            // The relative layout fills the toolbar so the title can be pinned to its left edge.
            relativeLayout {
                titleTextView = textView {
                    textSize = 18f
                    applySecondaryTextStyle()
                    applyCustomFont()
                    gravity = Gravity.CENTER
                    text = context.getString(R.string.special_promo)
                }.lparams(wrapContent, matchParent) {
                    alignParentLeft()
                }
            }.lparams(matchParent, matchParent)

            navigationIconResource = R.drawable.ic_arrow_back

            setNavigationOnClickListener {
                // Back navigation is handed to the owning activity, which decides what back means
                // there.
                ui.owner.onBackPressed()
            }
        }.lparams(matchParent, context.resolveDimensionPixelSize(android.R.attr.actionBarSize)) {
            scrollFlags = 4      // AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        }

        // Thin dark grey divider under the toolbar, using the small divider height.
        view {
            backgroundColorResource = R.color.ds_dark_grey_2
        }.lparams(matchParent, context.dimens(R.dimen.divider_height_small))

    }
}
