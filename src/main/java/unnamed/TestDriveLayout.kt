/*
 * Builds the test-drive screen in code with Anko as a coordinator layout holding an app bar and a
 * content area. createView calls buildAppBar and then buildContent. The app bar holds a toolbar
 * with a left-aligned title, back navigation and an accent divider. The content stacks a tab strip
 * over a two-page pager and overlays an action image in the bottom-end corner. The content's
 * ScrollingViewBehavior is what places it below the app bar.
 */
package unnamed

import android.content.res.ColorStateList
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveActivity
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.themedAppBarLayout
import org.jetbrains.anko.design.themedTabLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dimenAttr
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class TestDriveLayout : AnkoComponent<TestDriveActivity> {
    /**
     * The toolbar's back arrow uses the activity's own back handling, so it acts like the system
     * back key.
     */
    private fun onNavigationClick(ui: AnkoContext<TestDriveActivity>, view: View) {
        ui.owner.onBackPressed()
    }

    /**
     * The app bar is added first and the content second; both are direct children of the
     * coordinator, which the content's scrolling behavior needs in order to find the app bar.
     */
    override fun createView(ui: AnkoContext<TestDriveActivity>): View {
        return ui.coordinatorLayout {
            buildAppBar(ui)
            buildContent(ui)
        }
    }

    /**
     * Defined on _CoordinatorLayout so the returned layout gets coordinator layout params, which
     * is what lets the behavior be set in its lparams block.
     */
    fun _CoordinatorLayout.buildContent(ui: AnkoContext<TestDriveActivity>): ConstraintLayout {
        return constraintLayout {

            // Kept in a local so the pager below can constrain itself to the tab strip's id and
            // link to it.
            val tabs = themedTabLayout(R.style.AppBarTheme) {
                id = R.id.tab_layout
                backgroundColorResource = R.color.tab_background
                // A ColorStateList uses the first state set that matches; selected tabs get the
                // accent color, and the empty set matches every other tab, giving dark gray. With
                // the empty set first, every tab would be gray.
                setTabTextColors(
                    ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf()
                        ),
                        intArrayOf(
                            ContextCompat.getColor(context, R.color.accent),
                            ContextCompat.getColor(context, android.R.color.darker_gray)
                        )
                    )
                )
            }.lparams(
                matchParent,
                wrapContent
            )

            viewPager {
                id = R.id.view_pager
                // Titles and fragments are paired by index: "In Progress" with status 1 and
                // "History" with status 2.
                val items = listOf("In Progress", "History")
                val fragments = listOf(
                    TestDriveListFragment.newInstance(bundleOf(TestDriveListFragment.statusKey to 1)),
                    TestDriveListFragment.newInstance(bundleOf(TestDriveListFragment.statusKey to 2))
                )
                // The page count comes from the titles list, so the fragments list must be at
                // least as long, since the page provider indexes both lists with the same
                // position.
                val count = items.size
                val fragmentManager = ui.owner.supportFragmentManager
                // Only attach an adapter once
                if (adapter == null) {
                    // The also block installs the page factory before the adapter is assigned to
                    // the pager.
                    adapter = TabPagerAdapter(count, fragmentManager).also {
                        it.setPageFactory(TestDrivePageProvider(fragments, items))
                    }
                }
                // This runs after the adapter is set, because the tab layout builds its tabs from
                // the pager's current adapter.
                tabs.setupWithViewPager(this)
            }.lparams(
                matchParent,
                matchConstraint
            ) {
                // With matchConstraint height, the pager fills the space from the tab strip's
                // bottom to the parent's bottom; this depends on the tab strip's id being set
                // above.
                topToBottom = tabs.id
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }

            // Added after the pager, so it draws on top of it: a 51dp square pinned to the
            // bottom-end corner with 8dp margins.
            imageView {
                id = R.id.action_button
                setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_action_button, null))
                setOnClickListener(
                    OpenContainerClickListener(ui)
                )
            }.lparams(
                width = dip(51),
                height = dip(51)
            ) {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                setMarginEnd(dip(8))
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                bottomMargin = dip(8)
            }
        }.lparams(
            width = matchParent,
            height = matchParent
        ) {
            // This behavior lays the content out below the app bar sibling and moves it as the bar
            // scrolls.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
    }

    fun _CoordinatorLayout.buildAppBar(ui: AnkoContext<TestDriveActivity>): AppBarLayout {
        return themedAppBarLayout(R.style.AppBarTheme) {

            layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)

            // outlineProvider and elevation only exist from API 21, so older devices skip this
            // block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Remove the app bar's shadow
                outlineProvider = null
                elevation = 0f
            }

            themedToolbar(R.style.ToolbarTheme) {

                val titleRes = R.string.test_drive_title

                relativeLayout {
                    // With wrap-content width and full height, CENTER gravity centers the text
                    // vertically, while the left-align rule keeps the view at the start of the
                    // toolbar.
                    val titleView = textView {
                        textSize = 18f
                        applySecondaryTextStyle()
                        applyCustomFont()
                        gravity = Gravity.CENTER
                        setTextRes(titleRes)

                    }.lparams(wrapContent, matchParent) {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                    setTitleView(titleView)
                }.lparams(width = matchParent, height = matchParent)

                styleNavigationWithBackArrow(R.drawable.ic_back)
                // The tapped navigation view is passed along with the Anko context.
                setNavigationOnClickListener { onNavigationClick(ui, it) }
            }.lparams(width = matchParent, height = context.dimenAttr(android.R.attr.actionBarSize)) {
                // These params are AppBarLayout params because the toolbar's parent is the app
                // bar, which is why scroll flags can be set here.
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // Thin accent-colored divider under the toolbar, its height read from a dimension
            // resource.
            view {
                backgroundColorResource = R.color.accent

            }.lparams(
                width = matchParent,
                height = dimen(R.dimen.divider_height)
            )
        }

    }

    fun setTitleView(view: TextView) {
        // The title view is not kept.
    }

}
