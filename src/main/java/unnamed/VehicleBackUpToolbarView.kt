/*
 * Builds the vehicle backup screen as a coordinator layout holding an app bar and a content frame.
 * The app bar holds a toolbar row with a title and a refresh icon, followed by a divider. The
 * content frame carries R.id.container and scrolls in step with the app bar. The toolbar's
 * navigation icon runs onNavigateUpClicked, which hands control to the owning activity's back
 * handling.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerBackUpActivity
import org.jetbrains.anko.dimen as dimenPx
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textResource
import org.jetbrains.anko.wrapContent

class VehicleBackUpToolbarView : UiComponent<VehicleContainerBackUpActivity> {
    private val toolbarId = View.generateViewId()

    /**
     * Assigned while createToolbarLayout runs; reading either field before createView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarRefresh: ImageView
    lateinit var toolbarTitle: TextView

    override fun createView(ui: Scope<VehicleContainerBackUpActivity>): View = with(ui) {
        // Toolbar is added before the content, so the app bar is the coordinator's first child.
        coordinatorLayout {
            createToolbarLayout(this, ui)
            createContentLayout(this, ui)
        }
    }

    fun createContentLayout(
        uj: RootView,
        ui: Scope<VehicleContainerBackUpActivity>
    ): FrameLayout = with(ui) {
        uj.frameLayout {
            id = R.id.container

            // ScrollingViewBehavior places this frame below the app bar and lets its scrolling
            // drive the bar's scroll flags.
            layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
                behavior = AppBarLayout.ScrollingViewBehavior()
            }

        }
    }

    fun createToolbarLayout(
        uj: RootView,
        ui: Scope<VehicleContainerBackUpActivity>
    ): AppBarLayout = with(ui) {
        uj.appBarView(R.style.AppBarTheme) {

            layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
            // Clearing the outline provider and elevation removes the app bar shadow; both
            // properties exist only from Lollipop, hence the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = null
                elevation = 0f
            }

            contextToolbar(R.style.ToolbarTheme) {
                customLinearLayout {
                    orientation = LinearLayout.HORIZONTAL

                    toolbarTitle = textView {
                        textSize = 18f
                        textStyleSecondary()
                        applyTextStyle()
                        gravity = Gravity.CENTER_VERTICAL
                        textResource = R.string.toolbar_title
                    }.lparams(wrapContent, matchParent) {
                        // With the icon's weight of 1, leftover row width is split about 5:1
                        // between title and icon.
                        weight = 5f
                    }

                    toolbarRefresh = imageView {
                        imageResource = R.drawable.ic_refresh
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER
                        // padding and click listener apply to the surrounding linear layout
                        setPadding(20, 0, 0, 0)
                        weight = 1f
                        setOnClickListener(NavigateUpListener())
                    }
                }.lparams(matchParent, matchParent)

                ToolbarStyler.applyStyle(this, R.drawable.ic_back)
                setNavigationOnClickListener { onNavigateUpClicked(ui, it) }
            }.lparams(matchParent, dimenAttr(android.R.attr.actionBarSize)) {
                // The bar scrolls away with the content and comes back on any upward scroll.
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // A thin divider under the toolbar, with its height read in pixels from
            // R.dimen.divider_height.
            view {
                backgroundColorResource = R.color.divider
            }.lparams(matchParent, dimenPx(R.dimen.divider_height)) {}
        }
    }

    class NavigateUpListener : ClickThrottleListener() {
        override fun onThrottledClick(v: View?) {
            // No action on click
        }
    }

    /**
     * Delegates to the activity's onBackPressed, so the navigation icon behaves like the system
     * back key.
     */
    private fun onNavigateUpClicked(ui: Scope<VehicleContainerBackUpActivity>, view: View) = with(ui) {
        owner.onBackPressed()
    }
}
