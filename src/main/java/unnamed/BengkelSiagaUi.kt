/*
 * Builds the screen in code as a coordinator layout holding an app bar with a toolbar, and a
 * fragment container below it. createView adds the app bar first and the container second, and the
 * container's ScrollingViewBehavior ties its position and scrolling to that app bar. The toolbar's
 * title text view is kept in titleView so the activity can change it later, and its back arrow
 * hands control to the owning activity.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.BengkelSiagaContainerActivity
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.design.themedAppBarLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dimenAttr
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class BengkelSiagaUi : UiComponent<BengkelSiagaContainerActivity> {
    override fun createView(ui: Scope<BengkelSiagaContainerActivity>): View {
        return with(ui) {
            coordinatorLayout {
                // The app bar must be a sibling of the container in this coordinator layout for
                // the container's scrolling behavior to find it.
                createAppBar(this, ui)
                createFrameContainer(this, ui)
            }
        }
    }

    fun createFrameContainer(
        container: DslCoordinatorLayout,
        ui: Scope<BengkelSiagaContainerActivity>
    ): FrameLayout {
        return with(container) {
            frameLayout {
                // The id has to be set on this view because the transaction below targets
                // R.id.container, and the committed transaction runs later, once the view is in
                // the hierarchy. Each createView call commits a fresh replace, so the fragment
                // tagged TAG is swapped for a new one.
                id = R.id.container
                val manager = ui.owner.supportFragmentManager
                val transaction = manager.beginTransaction()
                transaction.replace(R.id.container, BengkelSiagaFragment.createFragment(), BengkelSiagaFragment.TAG)
                transaction.commit()
            }.lparams(matchParent, matchParent) {
                // Makes the coordinator lay the container out below the app bar instead of under
                // it.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
    }

    fun createAppBar(
        container: DslCoordinatorLayout,
        ui: Scope<BengkelSiagaContainerActivity>
    ): AppBarLayout {
        return with(container) {
            themedAppBarLayout(R.style.appBar) {
                layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
                // outlineProvider and elevation exist only from Lollipop on; clearing both removes
                // the app bar shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outlineProvider = null
                    elevation = 0f
                }
                themedToolbar(R.style.toolbar) {
                    relativeLayout {
                        // Assigned while the toolbar is built, so titleView is only readable after
                        // createAppBar has run.
                        titleView = textView {
                            textSize = 18f
                            applySecondaryTextStyle()
                            applyCustomFont()
                            gravity = Gravity.CENTER
                            setTextRes(R.string.toolbarTitle)
                        }.lparams(wrapContent, matchParent) {
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        }
                    }.lparams(matchParent, matchParent)
                    applyStyle(R.style.toolbar)
                    setNavigationOnClickListener {
                        // Back navigation reuses the activity's own back handling rather than
                        // closing the screen directly.
                        ui.owner.onBackPressed()
                    }
                }.lparams(matchParent, dimenAttr(android.R.attr.actionBarSize)) {
                    scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                }
                // A plain coloured strip under the toolbar, with its height taken from the
                // toolbarHeight dimension.
                view {
                    setBackgroundResource(R.color.toolbarBackground)
                }.lparams(matchParent, dimen(R.dimen.toolbarHeight))
            }
        }
    }

    /**
     * Reading this before createView has built the app bar throws, because it is lateinit.
     */
    lateinit var titleView: TextView

}
