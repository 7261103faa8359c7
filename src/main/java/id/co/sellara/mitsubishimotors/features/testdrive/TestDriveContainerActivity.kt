/*
 * Builds a coordinator layout in code, with an app bar above a fragment frame, then chooses the
 * first screen from the launching intent. buildLayout must run before showInitialFragment, because
 * every replace targets the R.id.content frame that fragmentContainer creates. Intent extras are
 * checked before deeplink query parameters. A deeplink type of add opens the add fragment. Any
 * other type, including a missing one, starts TestDriveActivity and finishes this activity.
 */
package id.co.sellara.mitsubishimotors.features.testdrive

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.transaction
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.LinkedCoordinatorLayout
import unnamed.TestDriveAddFragment
import unnamed.TestDriveDetailFragment
import unnamed.ToolbarStyler
import unnamed.alignParentLeft
import unnamed.appBarLayout
import unnamed.applyCustomFont
import unnamed.applySecondaryTextStyle
import unnamed.backgroundColorRes
import unnamed.coordinatorLayout
import unnamed.ctoolbar
import unnamed.custom
import unnamed.dimen
import unnamed.dimenAttr
import unnamed.frameContainer
import unnamed.setTextRes
import unnamed.textView
import unnamed.view

/**
 * Container untuk Add dan Detail fragment
 * Di akses via deeplink dengan query param:
 * type
 * carId (optional)
 * dealer (optional)
 *
 * Type:
 * 1. add (perlu param carId dan dealer)
 * 2. main (akan mengarahkan user ke TestDriveActivity)
 */
class TestDriveContainerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        buildLayout()
        showInitialFragment()
    }

    private fun buildLayout() {
        coordinatorLayout {
            appBar()
            fragmentContainer()
        }
    }

    private fun showInitialFragment() {

        // A missing data URI or missing type parameter becomes an empty string, which falls
        // through to the else branch.
        val type = intent.data?.getQueryParameter("type") ?: ""
        val qrId = intent?.data?.getQueryParameter("qrCodeId")
        val list = intent?.data?.getQueryParameter("listSales")
        val dealer = intent?.data?.getQueryParameter("dealer")
        // carId and dealer are null when absent from the URI, and they are then put into the
        // fragment bundle as null values.
        val carId = intent?.data?.getQueryParameter("carId")

        supportFragmentManager.transaction {
            when {
                // Branches are tried in order, so sbdetail wins over sbadd and both win over the
                // deeplink type. In both extra branches, the whole extras bundle is handed to the
                // fragment.
                intent.hasExtra("sbdetail") -> {
                    replace(
                        R.id.content, TestDriveDetailFragment.newInstance(
                            intent.extras
                        ), TestDriveDetailFragment.tag
                    )
                }
                intent.hasExtra("sbadd") -> {
                    replace(
                        R.id.content, TestDriveAddFragment.newInstance(
                            intent.extras
                        ), TestDriveAddFragment.tag
                    )
                }
                type == "add" -> {
                    replace(
                        R.id.content, TestDriveAddFragment.newInstance(
                            bundleOf(Pair("carId", carId), Pair("dealer", dealer))
                        ), TestDriveAddFragment.tag
                    )
                }
                // Here no replace is added, so the transaction carries no fragment change. This
                // screen just hands over to TestDriveActivity and closes.
                type == "main" -> {
                    ActivityNavigator.launchActivity(this@TestDriveContainerActivity, TestDriveActivity::class.java)
                    finish()
                }
                else -> {
                    ActivityNavigator.launchActivity(this@TestDriveContainerActivity, TestDriveActivity::class.java)
                    finish()
                }
            }
        }
    }

    /**
     * The frame gets the R.id.content id that every replace uses. ScrollingViewBehavior lays it
     * out below the app bar and ties its scrolling to it.
     */
    private fun LinkedCoordinatorLayout.fragmentContainer() = frameContainer {
        id = R.id.content
    }.lparams(matchParent, matchParent) {
        behavior = AppBarLayout.ScrollingViewBehavior()
    }

    /**
     * On API 21 and above, the outline provider and elevation are cleared so the app bar draws no
     * shadow. The separating line comes from the divider view added at the end of this block.
     */
    private fun LinkedCoordinatorLayout.appBar() = appBarLayout(R.style.AppBarTheme) {
        layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = null
            elevation = 0f
        }

        ctoolbar(R.style.ToolbarTheme) {

            custom {
                textView {
                    textSize = 18f
                    applySecondaryTextStyle()
                    applyCustomFont()
                    gravity = Gravity.CENTER
                    setTextRes(R.string.toolbar_title)
                }.lparams(wrapContent, matchParent) {
                    alignParentLeft()
                }

            }.lparams(matchParent, matchParent)

            ToolbarStyler.setNavigationIcon(this, R.drawable.ic_navigation_back)

            // The toolbar's navigation icon calls onBackPressed, so it follows the same path as
            // the system back button.
            setNavigationOnClickListener { onBackPressed() }

        }.lparams(matchParent, dimenAttr(android.R.attr.actionBarSize)) {
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        }

        view {
            backgroundColorRes = R.color.divider
        }.lparams(matchParent, dimen(R.dimen.divider_height))

    }

}
