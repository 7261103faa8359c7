/*
 * Builds the contact-us screen as an Anko view tree: a coordinator layout holding an app bar,
 * followed by a full-size content frame. createView adds the app bar first and the frame second.
 * The frame's scrolling behavior then places it below the bar. Inside the bar, the toolbar is made
 * the owning activity's support action bar and holds a left-aligned title. Its navigation click is
 * routed through onBackClicked to the activity's back handling. A decorative strip sits under the
 * toolbar.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.contactus.ContactUsContainerActivity
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.themedAppBarLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Builds a coordinator layout with an app bar and a content frame whose id is
 * R.id.contact_us_container.
 */
class ContactUsLayout : AnkoComponent<ContactUsContainerActivity> {
    /**
     * Hands off to the owner activity's onBackPressed, so the toolbar's navigation icon acts like
     * the system back action.
     */
    fun onBackClicked(ui: AnkoContext<ContactUsContainerActivity>, v: View) {
        ui.owner.onBackPressed()
    }

    override fun createView(ui: AnkoContext<ContactUsContainerActivity>): View {
        return ui.coordinatorLayout {
            // Create app bar
            appBarInner(this, ui)

            // Create content container
            contentContainerInner(this, ui)
        }
    }


    /**
     * Adds the frame to the given coordinator and returns it, because lparams hands back the view
     * it was applied to.
     */
    fun contentContainerInner(parent: _CoordinatorLayout, ui: AnkoContext<ContactUsContainerActivity>): FrameLayout {
        return with(parent) {
            frameLayout {
                id = R.id.contact_us_container
            }.lparams(width = matchParent, height = matchParent) {
                // ScrollingViewBehavior lays the frame out beneath its AppBarLayout sibling and
                // keeps it in step with the bar. Without it the frame would start at the top,
                // under the bar.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
    }

    // Create app bar
    fun appBarInner(parent: _CoordinatorLayout, ui: AnkoContext<ContactUsContainerActivity>): AppBarLayout {
        return parent.themedAppBarLayout(R.style.app_bar_theme) {
            lparams(width = matchParent, height = wrapContent)

            // outlineProvider and elevation exist only from API 21. Clearing both removes the
            // bar's shadow on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = null
                elevation = 0f
            }

            // Create toolbar
            themedToolbar(R.style.toolbar_theme) {
                ui.owner.setSupportActionBar(this)
                relativeLayout {
                    val title = textView {
                        textSize = 18f
                        TextViewStyler.applyTitleFont(this)
                        TextViewStyler.applyTitleLines(this)
                        gravity = Gravity.CENTER
                        TextViewResources.setText(this, R.string.contact_us_title)
                    }.lparams(width = wrapContent, height = matchParent) {
                        // With wrapContent width, Gravity.CENTER centres the text only within its
                        // own bounds. The rule then pins that box to the toolbar's left edge.
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                    setToolbarTitle(title)
                }.lparams(width = matchParent, height = matchParent)
                applyCustomStyle(R.style.contactUsGradientStyle)
                setNavigationOnClickListener { onBackClicked(ui, it) }
            }.lparams(
                width = matchParent,
                height = ThemeAttrs.getDimension(context, android.R.attr.actionBarSize)
            ) {
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // Create extra content container
            view {
                // A plain view below the toolbar paints extra_app_bar_content, with its height
                // taken from the contact_us_app_bar_extra_content_height dimension.
                backgroundResource = R.drawable.extra_app_bar_content
            }.lparams(
                width = matchParent,
                height = UIUtils.getDimensionPixelSize(context, R.dimen.contact_us_app_bar_extra_content_height)
            )
        }
    }

    fun setToolbarTitle(parent: TextView) {
        // The title view is not kept.
    }
}
