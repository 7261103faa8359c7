/*
 * Builds the specifications screen for CarContainerSpecificationActivity in code: a coordinator
 * layout holding an app bar and a full-size frame container. The app bar stacks a toolbar, with a
 * left-aligned title and a navigation click that calls the owner's onBackPressed, above a gradient
 * strip. The container's scrolling behavior links it to the app bar inside the coordinator layout.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.features.car.CarContainerSpecificationActivity
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class CarSpecificationLayout : UiComponent<CarContainerSpecificationActivity> {
    override fun createView(ui: UiScope<CarContainerSpecificationActivity>): View = with(ui) {

        return coordinatorLayout {
            appBar(ui)
            content(ui)
        }
    }

    fun CoordinatorLayoutBuilder.appBar(ui: UiScope<CarContainerSpecificationActivity>): AppBarLayout =
        appBarLayout(theme = R.style.appBarTheme) {
            layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
            // Elevation and the outline provider exist only from API 21, so the app bar's shadow
            // is removed only on Lollipop and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = null
                elevation = 0f
            }
            toolbar(theme = R.style.toolbarTheme) {
                relativeLayout {
                    textView {
                        textSize = 18f
                        styleTitleText()
                        customFont()
                        gravity = Gravity.CENTER
                        text(R.string.title_specifications)
                        // Hands the title view to setTitleView, whose body is empty, so nothing is
                        // kept from it.
                        setTitleView(this)
                    }.lparams(width = wrapContent, height = matchParent) {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                }.lparams(width = matchParent, height = matchParent)
                onStyle(R.style.toolbar)
                setNavigationOnClickListener {
                    ui.owner.onBackPressed()
                }
            }.lparams(width = matchParent, height = dimenPx(android.R.attr.actionBarSize)) {
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }
            // A strip under the toolbar, underlined in the toolbar background color and as tall as
            // the contentHeight dimension.
            simpleTopAlphaGradient {
                underlineColor(colorId = R.color.toolbarBackground)
            }.lparams(width = matchParent, height = dimenPxApp(R.dimen.contentHeight))
        }

    fun CoordinatorLayoutBuilder.content(ui: UiScope<CarContainerSpecificationActivity>): FrameLayout =
        frameLayout {
            id = R.id.specificationFragmentContainer
        }.lparams(width = matchParent, height = matchParent) {
            // ScrollingViewBehavior places the container below the AppBarLayout in the coordinator
            // layout and passes its scroll events to the app bar.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }

    // Receives the toolbar title view; nothing is kept from it here
    fun setTitleView(v: TextView) {

    }
}
