/*
 * Builds the screen for RamadhanContainerActivity in code: a coordinator layout holding an app bar
 * and a content frame. createAppBar adds a toolbar with a left-aligned title, back navigation and
 * a background strip. createContentLayout gives the frame the container id and places a
 * RamadhanFragment into it. The frame's scrolling behavior ties its scrolling to the app bar,
 * which slides away and returns as the content scrolls.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.ramadhan.RamadhanContainerActivity
import org.jetbrains.anko.alignParentLeft

class RamadhanContainerUi :
    UiComponent<RamadhanContainerActivity> {
    /**
     * Assigned only while createAppBar runs, so reading it before createView throws.
     */
    lateinit var titleView: TextView

    override fun createView(
        ui: Scope<RamadhanContainerActivity>
    ): View = with(ui) {
        coordinatorLayout {
            createAppBar(ui)
            createContentLayout(ui)
        }
    }

    fun LinkedCoordinatorLayout.createContentLayout(
        ui: Scope<RamadhanContainerActivity>
    ): FrameLayout =
        frameContainer {
            // The id must be set before the transaction, because replace targets the view with
            // this id.
            id = R.id.container
            val f = ui.owner.supportFragmentManager
            val ft = f.beginTransaction()
            // Replace swaps out any fragment already in the container, and the tag lets the
            // fragment be found later by that name.
            ft.replace(
                id,
                RamadhanFragment.newInstance(),
                RamadhanFragment.getFragmentTag()
            )
            ft.commit()
        }.lparams {
            height = MATCH_PARENT
            width = MATCH_PARENT
            // Places the frame below the app bar and lets its scrolling drive the app bar's scroll
            // flags.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }

    fun LinkedCoordinatorLayout.createAppBar(
        ui: Scope<RamadhanContainerActivity>
    ): AppBarLayout =
        appBarLayout(theme = R.style.AppBar) {
            layoutParams = AppBarLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            )
            // Outline and elevation exist only from API 21; clearing both removes the app bar's
            // shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = null
                elevation = 0f
            }

            toolbar(theme = R.style.AppBarToolbar) {
                customRelativeLayout {
                    titleView = textView {
                        textSize = 18f
                        applySecondaryTextStyle()
                        applyCustomFont()
                        gravity = Gravity.CENTER
                        setText(R.string.title)
                    }.lparams(
                        WRAP_CONTENT,
                        MATCH_PARENT
                    ) {
                        alignParentLeft()
                    }
                }.lparams(
                    MATCH_PARENT, MATCH_PARENT
                )
                ToolbarStyler.applyStyle(
                    this,
                    R.style.primary
                )
                // Tapping the navigation icon uses the activity's normal back handling.
                setNavigationOnClickListener {
                    ui.owner.onBackPressed()
                }
            }.lparams(
                MATCH_PARENT,
                themedDimensionPixelSize(context, android.R.attr.actionBarSize)) {
                // SCROLL lets the toolbar leave the screen, and ENTER_ALWAYS brings it back on any
                // downward scroll, not only when the content is back at its top.
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // This strip has no scroll flags, so it stays pinned while the toolbar above it
            // scrolls away.
            view {
                applyBackground(
                    R.color.background
                )
            }.lparams(
                MATCH_PARENT,
                dimenPixelSize(context, R.dimen.contentHeight)
            )
        }
}
