/*
 * Builds the edit-profile screen in code with Anko: a coordinator layout holding a flat app bar,
 * with a title and a back-navigation toolbar, above a frame container that hosts
 * EditProfileFragment. onCreate builds the views, shows a one-button alert when the launching
 * intent carries the firstUse extra, and passes a fixed URI to trackDeepLink. Activity results
 * that carry data go to whichever fragment sits in R.id.fragmentContainer, and permission results
 * go to unnamed.onRequestPermissionsResult. That container id links view building to result
 * forwarding.
 */
package id.co.sellara.mitsubishimotors.features.profile

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.themedAppBarLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dimenAttr
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import unnamed.BaseActivity
import unnamed.EditProfileFragment
import unnamed.TrackingScreen
import unnamed.trackDeepLink
import unnamed.applyCustomFont
import unnamed.applySecondaryTextStyle

class EditProfileActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key read by showFirstUseAlert; launchers set it to true to get the
         * incomplete-data alert.
         */
        val firstUseKey = "firstUse"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentView()
        // Runs on every onCreate, recreation included, so the alert appears again while the
        // launching intent still carries the extra.
        showFirstUseAlert()
        trackDeepLink("exampleapp://editprofile.example?utm_source=mobileapp&term=android&campaign=EditProfile")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with a null Intent stop here; the rest reach the fragment found by container id,
        // and the safe call skips forwarding when none is attached.
        if (data != null) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the default handling, the same arguments plus this activity go to the shared
        // unnamed handler.
        unnamed.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    fun setupContentView() {
        // Anko's Activity-level builder makes this coordinator the content view, so the app bar
        // and container become its direct children.
        coordinatorLayout {
            createAppBar()
            createFragmentContainer()
        }
    }

    fun _CoordinatorLayout.createAppBar(): AppBarLayout {
        return themedAppBarLayout(R.style.appBarTheme) {
            layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
            // Outline and elevation exist only from API 21; clearing them removes the bar's
            // shadow, leaving the divider below as the only separation.
            if (Build.VERSION.SDK_INT >= 21) {
                outlineProvider = null
                elevation = 0F
            }

            themedToolbar(R.style.toolbarTheme) {
                relativeLayout {
                    textView {
                        textSize = 18f
                        applySecondaryTextStyle()
                        applyCustomFont()
                        gravity = Gravity.CENTER
                        // Title text is the string resource id held in
                        // TrackingScreen.toolbarTitle.
                        textResource = TrackingScreen.toolbarTitle
                    }.lparams(width = wrapContent, height = matchParent) {
                        alignParentLeft()
                    }
                }.lparams(width = matchParent, height = matchParent)

                navigationIconResource = R.drawable.navigationIcon
                // The toolbar's navigation icon behaves like the system back button.
                setNavigationOnClickListener { onBackPressed() }

            }.lparams(width = matchParent, height = dimenAttr(android.R.attr.actionBarSize)) {
                // The toolbar height comes from the theme's actionBarSize attribute.
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // thin line below the toolbar
            view {
                backgroundColorResource = R.color.divider
            }.lparams(width = matchParent, height = dimen(R.dimen.dividerHeight))
        }
    }

    fun _CoordinatorLayout.createFragmentContainer(): FrameLayout {
        return frameLayout {
            // Set before the lookup below, because findFragmentById and replace both use this id,
            // and onActivityResult finds the fragment through it.
            id = R.id.fragmentContainer

            // A fragment restored into this container after recreation is kept, so only one
            // instance stays attached.
            if (supportFragmentManager.findFragmentById(id) == null) {
                val fragment = EditProfileFragment.newInstance()
                supportFragmentManager.beginTransaction().replace(id, fragment, EditProfileFragment.tag).commit()
            }
        }.lparams(width = matchParent, height = matchParent) {
            // This behavior lays the container out below the app bar inside the coordinator.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
    }

    fun showFirstUseAlert() {
        val intent = this.intent
        // A missing extra reads as false, so normal launches show no dialog.
        val isFirstUse = intent.getBooleanExtra(EditProfileActivity.firstUseKey, false)

        if (isFirstUse) {
            val incompleteDataAlert = alert {
                message = "Data mandatory Field Anda belum lengkap, silahkan melengkapi form yang memiliki tanda bintang merah"

                // The only button just dismisses the dialog; nothing else follows.
                negativeButton(android.R.string.ok) { dialog ->
                    dialog.dismiss()
                }
            }
            incompleteDataAlert.show()
        }
    }
}
