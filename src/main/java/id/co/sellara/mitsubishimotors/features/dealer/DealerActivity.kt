/*
 * Builds the screen in code as a coordinator layout: an app bar holding a toolbar, a left-aligned
 * title and a thin coloured strip, above a frame that hosts one dealer fragment. onCreate then
 * reads the launching intent to pick that fragment. Intent extras are checked before the deep-link
 * URI's query parameters. setupLayout has to run before the fragment transaction, because every
 * branch places its fragment into the frame with id fragmentContainer. Activity results are later
 * forwarded to whichever fragment occupies that frame.
 */
package id.co.sellara.mitsubishimotors.features.dealer

import android.content.Intent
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
import unnamed.ActivityHelper
import unnamed.AppCompatLayoutFactories
import unnamed.BaseActivity
import unnamed.DealerDetailFragment
import unnamed.DesignLayoutFactories
import unnamed.FindDealerFragment
import unnamed.LayoutFactories
import unnamed.LinkedCoordinatorLayout
import unnamed.Logger
import unnamed.ToolbarStyler
import unnamed.ViewUtils
import unnamed.SdkViewFactories
import unnamed.ViewInstaller
import unnamed.applyCustomFont
import unnamed.applySecondaryTextStyle
import unnamed.dimenSizeId
import org.jetbrains.anko.matchParent
import unnamed.onRequestPermissionsResult
import unnamed.resolveDimensionPixelSize
import unnamed.setTextRes
import unnamed.trackDeepLink
import org.jetbrains.anko.wrapContent

class DealerActivity : BaseActivity() {

    companion object {}

    private val activityHelper = ActivityHelper()

    /**
     * Each view is created from a context wrapped around its parent's context, then attached with
     * addToParent. Only after that are its layout params set, using the params class of the parent
     * it joined. The finished app bar is added to the coordinator and also returned.
     */
    fun createAppBar(parent: LinkedCoordinatorLayout): AppBarLayout {
        val appBar = DesignLayoutFactories.appBarLayoutFactory.invoke(
            ViewInstaller.wrapContext(ViewInstaller.contextOf(parent), R.style.appBarTheme)
        )
        appBar.layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
        // Clearing the outline provider and elevation removes the app bar's own shadow. The
        // coloured strip added below the toolbar is drawn in its place.
        appBar.outlineProvider = null
        appBar.elevation = 0f

        val toolbar = AppCompatLayoutFactories.toolbarFactory.invoke(
            ViewInstaller.wrapContext(ViewInstaller.contextOf(appBar), R.style.toolbarTheme)
        )
        // Makes this toolbar the activity's support action bar.
        setSupportActionBar(toolbar)

        val titleContainer = LayoutFactories.relativeLayoutFactory.invoke(
            ViewInstaller.wrapContext(ViewInstaller.contextOf(toolbar), 0)
        )

        val titleView = SdkViewFactories.textViewFactory.invoke(
            ViewInstaller.wrapContext(ViewInstaller.contextOf(titleContainer), 0)
        )
        titleView.textSize = 18f
        titleView.applySecondaryTextStyle()
        titleView.applyCustomFont()
        titleView.gravity = Gravity.CENTER
        titleView.setTextRes(R.string.ui_string_find_dealer)
        ViewInstaller.addToParent(titleContainer, titleView)
        // The title fills the toolbar's height and wraps its width. Gravity.CENTER therefore
        // centres the text vertically against the left edge.
        val titleParams = RelativeLayout.LayoutParams(wrapContent, matchParent)
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        titleView.layoutParams = titleParams
        setTitleView(titleView)

        ViewInstaller.addToParent(toolbar, titleContainer)
        titleContainer.layoutParams = Toolbar.LayoutParams(matchParent, matchParent)

        ToolbarStyler.applyStyle(toolbar, R.drawable.ic_clear_black_24dp)
        // The navigation icon set just above closes the screen through the normal back handling.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        ViewInstaller.addToParent(appBar, toolbar)
        // The toolbar height comes from the theme's actionBarSize attribute, resolved against the
        // app bar's styled context.
        val toolbarParams = AppBarLayout.LayoutParams(
            matchParent,
            appBar.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)
        )
        toolbarParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        toolbar.layoutParams = toolbarParams

        val shadowView = SdkViewFactories.viewFactory.invoke(
            ViewInstaller.wrapContext(ViewInstaller.contextOf(appBar), 0)
        )
        ViewUtils.setBackgroundColorRes(shadowView, R.color.toolbar_bottom_shadow)
        ViewInstaller.addToParent(appBar, shadowView)
        // The strip's height is read from the float_16 dimension resource.
        shadowView.layoutParams = AppBarLayout.LayoutParams(
            matchParent,
            appBar.context.dimenSizeId(R.dimen.float_16)
        )

        ViewInstaller.addToParent(parent, appBar)
        return appBar
    }

    // The title view is not kept after the toolbar is built.
    fun setTitleView(view: TextView) {

    }

    /**
     * The frame's id, fragmentContainer, is the target of every replace in onCreate and the lookup
     * in onActivityResult. ScrollingViewBehavior places the frame below the app bar inside the
     * coordinator.
     */
    fun createContentContainer(parent: LinkedCoordinatorLayout): FrameLayout {
        val container = LayoutFactories.frameLayoutFactory.invoke(
            ViewInstaller.wrapContext(ViewInstaller.contextOf(parent), 0)
        )
        container.id = R.id.fragmentContainer
        ViewInstaller.addToParent(parent, container)

        val layout: FrameLayout = container
        val params = CoordinatorLayout.LayoutParams(matchParent, matchParent)
        params.behavior = AppBarLayout.ScrollingViewBehavior()
        layout.layoutParams = params
        return layout
    }

    /**
     * The app bar is added before the content frame, so it is the coordinator's first child. The
     * coordinator is attached to the activity only after both children are in place.
     */
    fun setupLayout() {
        val view = DesignLayoutFactories.coordinatorLayoutFactory.invoke(
            ViewInstaller.wrapContext(this, 0)
        )

        createAppBar(view)
        createContentContainer(view)

        ViewInstaller.addToActivity(this, view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupLayout()

        // type, id and from fall back to an empty string when there is no data URI or no such
        // parameter. This keeps the comparisons below free of null. carType, facility and unit
        // stay nullable and go into the bundles as null.
        val type = intent.data?.getQueryParameter("type") ?: "";
        val id = intent.data?.getQueryParameter("id") ?: "";
        val from = intent.data?.getQueryParameter("from") ?: ""
        // requestFrom comes from the intent extras, while from (above) comes from the URI. The
        // extras branch uses requestFrom and the URI branch uses from.
        val requestFrom = intent.getStringExtra("from")
        val carType = intent.data?.getQueryParameter("carType")
        val facility = intent.data?.getQueryParameter("facility")
        val unit = intent.data?.getQueryParameter("unit")
        val testDriveCarType = intent.getStringExtra("carType")
        // carId is 0 when the extra is absent.
        val testDriveCarId = intent.getIntExtra("carId",0)
        Logger.log("cek query param = ${intent.data} -> ${id}")
        val transaction = supportFragmentManager.beginTransaction()

        // Extras take priority over the URI. For example, an intent with a "result" extra and a
        // URI of type=detail&id=5 opens the search in result mode, not the detail screen.
        if (intent.hasExtra("detail")) {
            transaction.replace(
                R.id.fragmentContainer,
                DealerDetailFragment.newInstance(intent.extras),
                DealerDetailFragment.TAG
            )
        } else if (intent.hasExtra("result")) {
            // Result mode started from extras also carries the test-drive car type and car id. The
            // URI result branch below omits both.
            transaction.replace(
                R.id.fragmentContainer,
                FindDealerFragment.newInstance(bundleOf(FindDealerFragment.REQUEST_FROM_KEY to requestFrom, FindDealerFragment.NEED_RESULT_KEY to true, FindDealerFragment.TEST_DRIVE_TYPE_KEY to testDriveCarType,
                    FindDealerFragment.FACILITY_KEY to facility, FindDealerFragment.UNIT_KEY to unit, FindDealerFragment.TEST_DRIVE_CAR_ID_KEY to testDriveCarId, FindDealerFragment.REQUEST_SERVICE_ID_KEY to intent.getStringExtra("serviceId"),
                    FindDealerFragment.REQUEST_FORM_TYPE_KEY to intent.getStringExtra("fromType"), FindDealerFragment.REQUEST_FORM_TYPE_SELECTED_KEY to intent.getStringExtra("fromTypeSelected"))),
                FindDealerFragment.TAG
            )
        }else if (type == "result") {
            transaction.replace(
                R.id.fragmentContainer,
                FindDealerFragment.newInstance(bundleOf(FindDealerFragment.REQUEST_FROM_KEY to from, FindDealerFragment.NEED_RESULT_KEY to true, FindDealerFragment.FACILITY_KEY to facility,
                    FindDealerFragment.UNIT_KEY to unit, FindDealerFragment.REQUEST_SERVICE_ID_KEY to intent.getStringExtra("serviceId"),
                    FindDealerFragment.REQUEST_FORM_TYPE_KEY to intent.getStringExtra("fromType"), FindDealerFragment.REQUEST_FORM_TYPE_SELECTED_KEY to intent.getStringExtra("fromTypeSelected"))),
                FindDealerFragment.TAG
            )
        }else if (type == "detail" && id.toIntOrNull() != null) {
            // id is converted with toInt, so this path expects a decimal integer; an absent or
            // non-numeric value falls through to the plain search.
            transaction.replace(
                R.id.fragmentContainer,
                DealerDetailFragment.newInstance(bundleOf("id" to id.toInt())),
                DealerDetailFragment.TAG
            )
        } else {
            // Fallback when nothing above matched: a plain search with no result flag. The URI's
            // carType is passed under the test-drive type key.
            transaction.replace(
                R.id.fragmentContainer,
                FindDealerFragment.newInstance(bundleOf(FindDealerFragment.FACILITY_KEY to facility,
                    FindDealerFragment.UNIT_KEY to unit, FindDealerFragment.TEST_DRIVE_TYPE_KEY to carType)),
                FindDealerFragment.TAG
            )
        }

        transaction.commit()

        // The same fixed link is tracked on every onCreate, whichever fragment was chosen.
        trackDeepLink("sampleapp://dealer?utm_source=mobileapp&term=android&campaign=Dealer")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment currently in the container receives the result; if the container is
        // empty, nothing is forwarded.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the framework's handling, the activity itself is handed to the shared
        // onRequestPermissionsResult helper.
        onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
