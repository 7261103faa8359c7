/*
 * Builds the settings screen layout in code. A coordinator layout holds an app bar with a back
 * button and a title, and below it a container where the settings fragment is placed. createView
 * must run before toolbarTitle is read, because that view is only assigned while the app bar is
 * built. The owner activity supplies the fragment manager for the container and the back action
 * for the toolbar's navigation icon.
 */
package unnamed

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.appbar.AppBarLayout

import id.co.sellara.mitsubishimotors.setting.SettingActivity
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dimenAttr
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textResource
import org.jetbrains.anko.wrapContent

class SettingsToolbarUi : UiComponent<SettingActivity> {

    lateinit var toolbarTitle: TextView

    override fun createView(ui: Scope<SettingActivity>): View = with(ui) {
        coordinatorLayout {
            appBar(ui)
            fragmentContainer(ui)
        }
    }

    private fun CoordinatorScope.fragmentContainer(ui: Scope<SettingActivity>): FrameLayout =
        frameLayout {
            // The id is set first because the transaction below places the fragment into the
            // container that has this id.
            id = R.id.frameLayout
            ui.owner.supportFragmentManager.beginTransaction()
                    .replace(id, SettingFragment.newInstance(), SettingFragment.tag)
                    .commit()

        }.lparams(width = matchParent, height = matchParent) {
            // Makes the coordinator lay the container out beneath the app bar.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }

    private fun CoordinatorScope.appBar(ui: Scope<SettingActivity>): AppBarLayout =
        appBarLayout(theme = R.style.AppBarTheme) {
            // Elevation and outline providers exist only from API 21, so older devices skip this
            // block.
            if (Build.VERSION.SDK_INT >= 21) {
                outlineProvider = null
                elevation = 0f
            }
            supportToolbar(theme = R.style.ToolbarTheme) {
                relativeLayout {
                    toolbarTitle = textView {
                        textSize = 18f
                        applyTextStyle()
                        applyHeaderCustomFont()
                        gravity = Gravity.CENTER
                        textResource = R.string.setting
                    }.lparams (width = wrapContent, height = matchParent) {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                }.layoutParams = Toolbar.LayoutParams(matchParent, matchParent)

                navigationIconResource = R.drawable.ic_back
                setNavigationOnClickListener { ui.owner.onBackPressed() }
            }.lparams(width = matchParent, height = dimenAttr(android.R.attr.actionBarSize)) {
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // A thin divider-colored line along the bottom of the app bar.
            view {
                backgroundColorResource = R.color.divider
            }.lparams(width = matchParent, height =  dimen(R.dimen.spacing_0_1))

        }.lparams (width = matchParent, height = wrapContent)

}
