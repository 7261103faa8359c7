/*
 * Builds the Cancel Booking screen's view tree in code with Anko for CancelBookingActivity. A
 * coordinator layout holds two children: an app bar with a title toolbar, then a frame with id
 * fragmentContainer that fills the rest of the screen. createAppBar runs first, so the app bar is
 * the coordinator's first child. The toolbar becomes the activity's support action bar, and its
 * navigation button calls the activity's onBackPressed.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.widget.TextView

import com.google.android.material.appbar.AppBarLayout

import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.cancelbooking.CancelBookingActivity

import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout

class CancelBookingUi : AnkoComponent<CancelBookingActivity> {
    override fun createView(ui: AnkoContext<CancelBookingActivity>) = ui.run {
        coordinatorLayout {
            createAppBar(this, this@run)
            createContentLayout(this, this@run)
        }
    }

    private fun createContentLayout(
        parent: _CoordinatorLayout,
        ui : AnkoContext<CancelBookingActivity>
    ) = parent.run {
        frameLayout{
            id = R.id.fragmentContainer
        }.lparams(matchParent,matchParent){
            // ScrollingViewBehavior makes the coordinator place this frame below the AppBarLayout;
            // without it the frame would start at the top, under the app bar.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
    }

    private fun createAppBar(
        parent: _CoordinatorLayout,
        ui: AnkoContext<CancelBookingActivity>
    ) = parent.run {
        appBarLayout(R.style.Widget_MaterialComponents_Toolbar_Primary) {
            lparams(matchParent, wrapContent)
            // outlineProvider and elevation only exist from API 21. Clearing both removes the app
            // bar's own shadow.
            if (Build.VERSION.SDK_INT >= 21) {
                outlineProvider = null
                elevation = 0f
            }

            toolbar(R.style.AppTheme_Toolbar) {
                // From here on, the activity's action bar calls act on this toolbar, so it needs
                // an AppCompat owner.
                ui.owner.setSupportActionBar(this)

                relativeLayout {
                    textView {
                        textSize = 18f

                        visible()
                        applySecondaryTextStyle()
                        gravity = Gravity.CENTER
                        setTextRes(R.string.title_activity_booking)
                        setTitleView(this)
                    }.lparams(wrapContent, matchParent){
                        // The title fills the toolbar's height and is centred by gravity, so it
                        // sits vertically centred against the left edge.
                        alignParentLeft()
                    }

                }.lparams(matchParent,matchParent)

                style(R.style.Base_Toolbar)
                setNavigationOnClickListener {
                    ui.owner.onBackPressed()
                }
            }.lparams(matchParent, dimenAttr(android.R.attr.actionBarSize)){
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // A strip of lightWhite, as tall as action_bar_shadow_size, drawn under the toolbar
            // inside the app bar.
            view{
                backgroundColorResource = R.color.lightWhite
            }.lparams(matchParent,dimen(R.dimen.action_bar_shadow_size)){
            }
        }
    }

    // Receives the toolbar title view; nothing is kept from it.
    private fun setTitleView(view: TextView) {

    }
}
