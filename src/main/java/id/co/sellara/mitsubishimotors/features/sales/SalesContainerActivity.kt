/*
 * Builds an activity's whole layout in code: a coordinator root holding an app bar and a full-size
 * frame that hosts SalesSelectionFragment. onCreate builds the app bar first, then the content
 * frame, and only then attaches the root to the activity. The app bar holds a toolbar with a
 * left-aligned title, and a styled strip sits below the toolbar. The dataId, qrCodeId and
 * listSales query parameters of the intent's data URI are passed to the fragment as arguments. The
 * title view is kept in toolbarTitle so that setToolbarTitle can change it later.
 */
package id.co.sellara.mitsubishimotors.features.sales

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.R
import unnamed.AppBarView
import unnamed.AppCompatViewFactories
import unnamed.BaseActivity
import unnamed.ContextToolbar
import unnamed.CustomRelativeLayout
import unnamed.DesignViewFactories
import unnamed.FrameContainerView
import unnamed.LayoutSizes
import unnamed.LinkedCoordinatorLayout
import unnamed.SalesSelectionFragment
import unnamed.ToolbarHost
import unnamed.ToolbarStyler
import unnamed.ViewBuilders
import unnamed.ViewFactories
import unnamed.ViewGroupFactories
import unnamed.ViewUtils
import unnamed.applyCustomFont
import unnamed.applySecondaryTextStyle
import unnamed.dimensionPixelSize
import unnamed.resolveDimensionPixelSize

/** activity container untuk QRCode
 *
 * Activity yang dibuka dari link QR code; parameter pada data intent
 * diteruskan ke fragment yang ditampilkan di sini */
class SalesContainerActivity : BaseActivity(),
    ToolbarHost {
    /**
     * Assigned only inside buildAppBar, so calling setToolbarTitle before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarTitle: TextView


    override fun commitTransaction(postCommitCallback: Int) {
        supportFragmentManager.beginTransaction().commit()
    }

    override fun setToolbarTitle(title: String) {
        toolbarTitle.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root: LinkedCoordinatorLayout = DesignViewFactories.coordinatorLayoutFactory
            .invoke(ViewBuilders.wrapContextIfNeeded(this, 0))

        // The app bar is added to the root before the content frame, so it comes first among the
        // coordinator's children. Building it also calls setSupportActionBar and assigns
        // toolbarTitle.
        root.buildAppBar()
        root.buildContentContainer()

        ViewBuilders.attachToActivity(this, root)
    }

    fun LinkedCoordinatorLayout.buildContentContainer(): FrameLayout {
        val container: FrameContainerView = ViewGroupFactories.frameLayoutFactory
            .invoke(ViewBuilders.wrapContextIfNeeded(ViewBuilders.getContext(this), 0))
        // The fixed id lets replace() target this frame, and lets the fragment manager find the
        // same container when the activity is recreated.
        val frameId = R.id.salesContainer
        container.id = frameId

        // parameter dari link QR code diteruskan ke fragment
        val args = bundleOf(
            SalesSelectionFragment.dataIdKey to intent?.data?.getQueryParameter("dataId"),
            SalesSelectionFragment.qrcodeIdKey to intent?.data?.getQueryParameter("qrCodeId"),
            SalesSelectionFragment.salesArgKey to intent?.data?.getQueryParameter("listSales")
        )
        // After recreation the fragment manager has already restored the fragment under this tag.
        // Replacing it again would throw away its state. commit() is scheduled rather than run at
        // once, so the frame is attached by the time the transaction executes.
        if (supportFragmentManager.findFragmentByTag(SalesSelectionFragment.tag) == null) {
            supportFragmentManager.beginTransaction()
                .replace(frameId, SalesSelectionFragment.newInstance(args), SalesSelectionFragment.tag)
                .commit()
        }

        ViewBuilders.addView(this, container)
        container.layoutParams = CoordinatorLayout.LayoutParams(
            LayoutSizes.matchParent,
            LayoutSizes.matchParent
        ).apply {
            // ScrollingViewBehavior places the frame below the AppBarLayout instead of underneath
            // it.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
        return container
    }

    fun LinkedCoordinatorLayout.buildAppBar(): AppBarLayout {
        val appBar: AppBarView = DesignViewFactories.appBarLayoutFactory
            .invoke(ViewBuilders.wrapContextIfNeeded(ViewBuilders.getContext(this), R.style.lightAppTheme))
        appBar.layoutParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent)

        // elevation and outlineProvider exist only from API 21. Clearing both removes the app
        // bar's shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.elevation = 0f
            appBar.outlineProvider = null
        }

        val toolbar: ContextToolbar = AppCompatViewFactories.toolbarFactory
            .invoke(ViewBuilders.wrapContextIfNeeded(ViewBuilders.getContext(appBar), R.style.toolbarTheme))

        // AppCompat installs its own navigation listener on the toolbar here. The listener set
        // further down replaces it, so that call must stay after this one.
        setSupportActionBar(toolbar)

        val titleContainer: CustomRelativeLayout = ViewGroupFactories.relativeLayoutFactory
            .invoke(ViewBuilders.wrapContextIfNeeded(ViewBuilders.getContext(toolbar), 0))

        val title: TextView = ViewFactories.textViewFactory
            .invoke(ViewBuilders.wrapContextIfNeeded(ViewBuilders.getContext(titleContainer), 0))
        title.textSize = 18f
        title.applySecondaryTextStyle()
        title.applyCustomFont()
        title.gravity = Gravity.CENTER
        ViewBuilders.addView(titleContainer, title)
        // The title fills the toolbar's height with CENTER gravity, so the text is vertically
        // centred while the view stays on the left.
        title.layoutParams = RelativeLayout.LayoutParams(LayoutSizes.wrapContent, LayoutSizes.matchParent).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        this@SalesContainerActivity.toolbarTitle = title

        ViewBuilders.addView(toolbar, titleContainer)
        titleContainer.layoutParams = Toolbar.LayoutParams(LayoutSizes.matchParent, LayoutSizes.matchParent)

        ToolbarStyler.applyStyle(toolbar, R.style.standard)

        toolbar.setNavigationOnClickListener {
            // Tapping the navigation icon goes through the activity's normal back handling.
            onBackPressed()
        }

        ViewBuilders.addView(appBar, toolbar)
        // The toolbar's height comes from the theme's actionBarSize attribute, resolved against
        // the app bar's themed context.
        toolbar.layoutParams = AppBarLayout.LayoutParams(
            LayoutSizes.matchParent,
            appBar.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)
        ).apply {
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        }

        // Added after the toolbar, so AppBarLayout stacks this strip below it, with height
        // R.dimen.toolbarHeight.
        val bottomView = ViewFactories.viewFactory
            .invoke(ViewBuilders.wrapContextIfNeeded(ViewBuilders.getContext(appBar), 0))
        ViewUtils.applyStyle(bottomView, R.style.standard)
        ViewBuilders.addView(appBar, bottomView)
        bottomView.layoutParams = AppBarLayout.LayoutParams(
            LayoutSizes.matchParent,
            appBar.context.dimensionPixelSize(R.dimen.toolbarHeight)
        )

        // The app bar is added to the coordinator only after all its children are in place.
        ViewBuilders.addView(this, appBar)
        return appBar
    }

}
