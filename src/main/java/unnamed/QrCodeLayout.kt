/*
 * Builds the views of the QR code screen for its activity: a coordinator layout holding an app bar
 * above a tab row and a two-page pager titled "Scan" and "My Code". `createView` adds the app bar
 * first and then the content. The tab row is linked to the pager inside the pager's builder, and
 * the launching intent's data can make the second page open first.
 */
package unnamed

import android.content.res.ColorStateList
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.qrcode.QRcodeActivity
import org.jetbrains.anko.constraint.layout.matchConstraint

class QrCodeLayout : UiComponent<QRcodeActivity> {
    override fun createView(ui: Scope<QRcodeActivity>): View {
        return ui.coordinatorLayout {
            createAppBar(ui)
            createContentLayout(ui)
        }
    }

    fun LinkedCoordinatorLayout.createContentLayout(ui: Scope<QRcodeActivity>): ConstraintLayout {
        return constraintLayout {
            // Selected tabs use the accent color and all other tabs dark gray. The empty state set
            // matches any state, so it has to stay last.
            val tabLayout = themedTabLayout(R.style.appTheme) {
                id = R.id.tabLayout
                backgroundColorResource = R.color.primary
                tabTextColors = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                    intArrayOf(ContextCompat.getColor(context, R.color.accent), ContextCompat.getColor(context, android.R.color.darker_gray))
                )
            }.lParams(width = LayoutSizes.matchParent, height = LayoutSizes.wrapContent) {}

            val viewPager = pager {
                id = R.id.viewPager
                // Titles and fragments are paired by index, so both lists need the same length and
                // order.
                val pagerTitle = listOf("Scan", "My Code")
                val pagerContent = listOf<Fragment>(ScanFragment.newInstance(), MyQrCodeFragment.newInstance())
                val pageCount = pagerTitle.size
                val fragmentManager: FragmentManager = ui.owner.supportFragmentManager
                // An adapter is set only when the pager has none, and an adapter already in place
                // is kept.
                if (adapter == null) {
                    val pagerAdapter = TabPagerAdapter(pageCount, fragmentManager)
                    pagerAdapter.setPageFactory { index ->
                        pagerContent[index] to pagerTitle[index]
                    }
                    setAdapter(pagerAdapter)
                }

                // This is called after the adapter is set, so the tab row can take its tabs from
                // the pager's adapter.
                tabLayout.setupWithViewPager(this)
            }.lParams(width = LayoutSizes.matchParent, height = matchConstraint) {
                // The pager spans from the bottom of the tab row to the bottom of the parent,
                // filling whatever height the tabs leave.
                topToBottom = tabLayout.id
                bottomToBottom = ConstraintSet.PARENT_ID
            }

            // A "type" query parameter in the launching intent opens the second page
            val pageToShow: String? = ui.owner.intent.data?.getQueryParameter("type")
            // Only the presence of the parameter counts, not its value. Without intent data or the
            // parameter, the pager stays on its first page.
            if (pageToShow != null)
                viewPager.currentItem = 1
        }.lParams(LayoutSizes.matchParent, LayoutSizes.matchParent) {
            // `ScrollingViewBehavior` places the content below the app bar inside the coordinator.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
    }

    fun LinkedCoordinatorLayout.createAppBar(ui: Scope<QRcodeActivity>): AppBarLayout {
        return appBarLayout(R.style.appTheme) {
            lParams(LayoutSizes.matchParent, LayoutSizes.wrapContent) {}

            // Clearing the outline and the elevation removes the app bar's shadow on versions that
            // support them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = null
                elevation = 0f
            }

            val toolbar = toolbar(R.style.toolbarTheme) {
                relativeLayout {
                    val title = textView {
                        textSize = 18f
                        applySecondaryTextStyle()
                        applyCustomFont(this)
                        gravity = Gravity.CENTER
                        setTextRes(R.string.qrTitle)
                    }.lParams(width = LayoutSizes.wrapContent, height = LayoutSizes.matchParent) {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                    bindTitleView(title)
                }.lParams(width = LayoutSizes.matchParent, height = LayoutSizes.matchParent) {
                }
                styling(R.style.main)
                setNavigationOnClickListener {
                    // Taps on the navigation icon go to the activity's back handling.
                    ui.owner.onBackPressed()
                }
            }

            // The toolbar's height is the theme's action bar size, resolved to pixels.
            toolbar.lParams(LayoutSizes.matchParent, Utils.resolveDimensionPixelSize(context, android.R.attr.actionBarSize)) {
                scrollFlags = 4
            }

            // A strip in the accent color, as tall as the `toolbarHeight` dimension, sits under
            // the toolbar.
            view {
                backgroundColorResource = R.color.accent
            }.lParams(width = LayoutSizes.matchParent, height = context.dimen(R.dimen.toolbarHeight))
        }
    }

    fun bindTitleView(view: TextView) {
    }

}
