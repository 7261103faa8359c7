/*
 * Builds the QR scan activity's screen in code with Anko: a CoordinatorLayout with an app bar on
 * top and an empty, full-size FrameLayout below it. The app bar holds a toolbar and a background
 * strip under it. The toolbar is installed as the activity's support action bar, keeps its centred
 * title TextView in titleView, and its back arrow calls the activity's onBackPressed. titleView is
 * set only while createView runs.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.qrcode.QRCodeDirectScanActivity
import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout

class QRCodeScanLayout: AnkoComponent<QRCodeDirectScanActivity> {

    override fun createView(ui: AnkoContext<QRCodeDirectScanActivity>): View {
        with(ui) {
            return coordinatorLayout {
                // The app bar is added before the content container, so the container is the later
                // child.
                appBar(ui)
                contentContainer(ui)
            }
        }
    }

    fun _CoordinatorLayout.contentContainer(ui: AnkoContext<QRCodeDirectScanActivity>): FrameLayout =
            frameLayout {
                id = R.id.content_container
            }.lparams(width = matchParent, height = matchParent) {
                // ScrollingViewBehavior lays the container out below the AppBarLayout rather than
                // underneath it.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }

    fun _CoordinatorLayout.appBar(ui: AnkoContext<QRCodeDirectScanActivity>): AppBarLayout =
            appBarLayout(theme = R.style.appBarTheme) {
                layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
                // outlineProvider and elevation exist only from API 21; clearing both removes the
                // app bar's shadow.
                if (Build.VERSION.SDK_INT >= 21) {
                    outlineProvider = null
                    elevation = 0f
                }

                toolbar(theme = R.style.toolbarTheme) {
                    // Registers this toolbar with the activity, so the activity's action bar calls
                    // act on it.
                    ui.owner.setSupportActionBar(this)
                    relativeLayout {
                        titleView = textView {
                            textSize = 18f
                            applySecondaryTextStyle()
                            applyCustomFont()
                            this.gravity = Gravity.CENTER
                            textColorResource = R.color.titleTextColor
                        }.lparams(width = wrapContent, height = matchParent) {
                            alignParentLeft()
                        }
                    }.lparams(width = matchParent, height = matchParent)

                    navigationIconResource = R.drawable.navigationIcon
                    setNavigationOnClickListener { ui.owner.onBackPressed() }
                }.lparams(width = matchParent,
                        height = dimenAttr(android.R.attr.actionBarSize)) {
                    scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                }

                // A strip below the toolbar drawn with the app bar background, sized by
                // R.dimen.appBarLayoutHeight.
                view {
                    backgroundResource = R.drawable.appBarBackground
                }.lparams(width = matchParent, height = dimen(R.dimen.appBarLayoutHeight))
            }

    /**
     * Reading this before createView has run throws UninitializedPropertyAccessException.
     */
    lateinit var titleView: TextView
}
