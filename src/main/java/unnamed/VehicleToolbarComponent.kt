/*
 * Builds the vehicle screen's view tree in code: a coordinator layout holding an app bar and a
 * content frame. createView makes the coordinator, then createAppBar attaches the app bar with its
 * toolbar and divider, then createContentLayout attaches the frame, so the app bar is the
 * coordinator's first child. Inside the toolbar a horizontal row holds a weighted title and a
 * share icon, and the share icon is kept in toolbarShareVin for other code to reach. The toolbar's
 * navigation icon forwards clicks to the activity's back handling.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerActivity
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dimenAttr
import org.jetbrains.anko.textResource

class VehicleToolbarComponent : UiComponent<VehicleContainerActivity> {

    /**
     * Assigned only inside createAppBar, so reading it before createView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarShareVin: ImageView

    override fun createView(ui: Scope<VehicleContainerActivity>): View {
        val coordinatorLayout = DesignViewFactories.coordinatorLayoutFactory(
                ViewInternals.wrapContextIfNeeded(ViewInternals.getContext(ui), 0))
        createAppBar(coordinatorLayout, ui)
        createContentLayout(coordinatorLayout, ui)
        // The coordinator is attached to the scope only after both children are built, and is
        // returned as the root view.
        ViewInternals.addView(ui, coordinatorLayout)
        return coordinatorLayout
    }

    fun createContentLayout(yz: LinkedCoordinatorLayout, h: Scope<VehicleContainerActivity>): FrameLayout {
        val content = ViewGroupFactories.frameLayoutFactory(
                ViewInternals.wrapContextIfNeeded(ViewInternals.getContext(yz), 0))
        // A fixed id lets other code look this frame up by R.id.container.
        content.id = R.id.container
        ViewInternals.addView(yz, content)
        val params = CoordinatorLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.matchParent)
        // ScrollingViewBehavior makes the coordinator place this frame below the AppBarLayout and
        // move it as the app bar scrolls.
        params.behavior = AppBarLayout.ScrollingViewBehavior()
        content.layoutParams = params
        return content
    }

    fun createAppBar(yz: LinkedCoordinatorLayout, h: Scope<VehicleContainerActivity>): AppBarLayout {
        val appBar = DesignViewFactories.appBarLayoutFactory(
                ViewInternals.wrapContextIfNeeded(ViewInternals.getContext(yz), R.style.appBarId))
        appBar.layoutParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent)
        // outlineProvider and elevation exist from API 21; clearing both removes the app bar's
        // shadow, and older versions skip the block.
        if (Build.VERSION.SDK_INT >= 21) {
            appBar.outlineProvider = null
            appBar.elevation = 0f
        }

        val toolbar = AppCompatViewGroupFactories.toolbarFactory(
                ViewInternals.wrapContextIfNeeded(ViewInternals.getContext(appBar), R.style.toolbarId))
        val titleRow = ViewGroupFactories.linearLayoutFactory(
                ViewInternals.wrapContextIfNeeded(ViewInternals.getContext(toolbar), 0))
        titleRow.orientation = LinearLayout.HORIZONTAL

        val titleView = ViewFactories.textViewFactory(
                ViewInternals.wrapContextIfNeeded(ViewInternals.getContext(titleRow), 0))
        titleView.textSize = 18f
        titleView.applySecondaryTextStyle()
        titleView.applyCustomFont()
        titleView.gravity = Gravity.CENTER_VERTICAL
        titleView.textResource = R.string.titleText
        ViewInternals.addView(titleRow, titleView)
        // With wrap_content widths, the row's leftover space is split by weight, 5 to the title
        // and 1 to the share icon, so the title gets five sixths of it.
        val titleParams = LinearLayout.LayoutParams(LayoutSizes.wrapContent, LayoutSizes.matchParent)
        titleParams.weight = 5F
        titleView.layoutParams = titleParams
        setTitleView(titleView)

        val shareView = ViewFactories.imageViewFactory(
                ViewInternals.wrapContextIfNeeded(ViewInternals.getContext(titleRow), 0))
        shareView.setImageResource(R.drawable.shareIcon)
        ViewInternals.addView(titleRow, shareView)
        val shareParams = LinearLayout.LayoutParams(LayoutSizes.wrapContent, LayoutSizes.wrapContent)
        shareParams.gravity = Gravity.CENTER
        // The value 20 is raw pixels, not density-independent units.
        titleRow.setPadding(20, 0, 0, 0)
        shareParams.weight = 1F
        titleRow.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {}
        })
        shareView.layoutParams = shareParams
        // toolbarShareVin is the only reference to the share icon kept beyond this method.
        toolbarShareVin = shareView

        ViewInternals.addView(toolbar, titleRow)
        // Match-parent params make the row fill the toolbar space left beside the navigation icon.
        titleRow.layoutParams = Toolbar.LayoutParams(LayoutSizes.matchParent, LayoutSizes.matchParent)
        toolbar.navigationIconResource = R.drawable.backIcon
        // Delegates to onBackClick, which ignores the clicked view and calls the activity's
        // onBackPressed.
        toolbar.setNavigationOnClickListener { onBackClick(h, it) }
        ViewInternals.addView(appBar, toolbar)
        // Height comes from the theme's actionBarSize attribute, resolved in the app bar's styled
        // context.
        val toolbarParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, appBar.context.dimenAttr(android.R.attr.actionBarSize))
        toolbarParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        toolbar.layoutParams = toolbarParams

        val divider = ViewFactories.viewFactory(
                ViewInternals.wrapContextIfNeeded(ViewInternals.getContext(appBar), 0))
        divider.backgroundColorRes = R.color.dividerColor
        ViewInternals.addView(appBar, divider)
        // Divider height is read from R.dimen.dividerHeight as a pixel size.
        divider.layoutParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, appBar.context.dimen(R.dimen.dividerHeight))

        // The app bar is attached to the coordinator only after its toolbar and divider are in
        // place.
        ViewInternals.addView(yz, appBar)
        return appBar
    }

    fun setTitleView(view: TextView){

    }

    companion object {
        /**
         * Private to the companion so only the navigation listener reaches it; it relies on the
         * scope's activity.
         */
        private fun onBackClick(ui: Scope<VehicleContainerActivity>, v: View?) {
            ui.activity.onBackPressed()
        }
    }
}
