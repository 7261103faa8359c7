/*
 * Builds a web screen in code: a coordinator layout holding an app bar with a fixed "MiMate"
 * header, a container for WebViewFragment, and a bottom button that follows a deep link. onCreate
 * builds the app bar before the content, so the content's scrolling behavior has an app bar to sit
 * under. The page link comes from a url query parameter on the launching intent's data when one is
 * present, and otherwise from the intent extras. Back, the navigation icon and the deep link
 * button all leave through NavigationUtils.navigateTo, while tapping the header row restarts this
 * activity in a fresh task.
 */
package id.co.sellara.mitsubishimotors.base.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import com.google.android.material.appbar.AppBarLayout
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.themedAppBarLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dimenAttr
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import unnamed.*

class WebViewActivityBettermode : BaseActivity(), ToolbarHost {

    // Icon and title requests from a toolbar host have no effect here; the header text is set once
    // in createToolbar.
    override fun setToolbarIcon(icon: Int) {}

    override fun setToolbarTitle(title: String) {}

    override fun onBackPressed() {
        super.onBackPressed()
        // The default back handling runs first, and then the home deep link is opened on every
        // back press.
        NavigationUtils.navigateTo(this, "sellara://home")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app bar is added first and the content second, because the content's
        // ScrollingViewBehavior positions it against the app bar.
        coordinatorLayout {
            createToolbar()
            setupContent()
        }
    }

    fun LinkedCoordinatorLayout.setupContent() {
        val extras = intent.extras
        val queryUrl = intent.data?.getQueryParameter("url")
        extras?.getString("url")
        // The query parameter wins: an intent with data "...?url=X" gives deeplink X even when the
        // extras also hold a deep link value.
        val deeplink = queryUrl ?: extras?.getString(WebViewFragment.deeplinkKey)
        val deeplinkName = extras?.getString(WebViewFragment.textDeeplinkKey)
        logDebug("cek deplink = $deeplink")

        // The container gets a fixed id so a restored fragment can reattach to it; the tag check
        // keeps a recreated activity from adding a second WebViewFragment.
        frameLayout {
            id = R.id.fragmentContainerId
            // Without a url query parameter the fragment gets the intent extras as they are
            if (supportFragmentManager.findFragmentByTag(WebViewFragment.tagName) == null) if (queryUrl.isNullOrEmpty()){
                supportFragmentManager.beginTransaction().add(
                    R.id.fragmentContainerId,
                    WebViewFragment.newInstance(intent.extras),
                    WebViewFragment.tagName
                ).commit()
            }else{
                // With a url query parameter, the fragment gets a built bundle instead: a fixed
                // "Notification Detail" title and type, the activity's title, and queryUrl as the
                // link.
                supportFragmentManager.beginTransaction().add(
                    R.id.fragmentContainerId,
                    WebViewFragment.newInstance(
                        bundleOf(
                            WebViewFragment.toolbarTitleKey to "Notification Detail",
                            WebViewFragment.typeKey to "Notification Detail",
                            WebViewFragment.titleKey to this@WebViewActivityBettermode.title,
                            WebViewFragment.linkKey to queryUrl
                        )
                    ),
                    WebViewFragment.tagName
                ).commit()
            }
        }.lparams(matchParent, matchParent) {
            // Places the fragment container below the app bar and lets it scroll together with it.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }

        // The button shows deeplinkName, and its clicks reach UrlClickListener with the deep link
        // chosen above.
        ankoView({ Button(it) }, 0) {
            text = deeplinkName
            applyCustomFont()
            setOnClickListener(UrlClickListener(deeplink, this@WebViewActivityBettermode))
            // Assigned after applyCustomFont, so the button ends up with R.font.regular as its
            // typeface.
            typeface = ResourcesCompat.getFont(context, R.font.regular)
            setBackgroundRes(R.drawable.buttonBackground)
            textColorResource = R.color.primaryColor
            rightPadding = dip(10)
            leftPadding = dip(10)
            topPadding = dip(2)
            bottomPadding = dip(2)
            isAllCaps = false
            // A zero minimum height, 2dp vertical padding and no font padding keep the button only
            // a little taller than its text.
            minHeight = dip(0)
            includeFontPadding = false
        }.lparams(matchParent, wrapContent) {
            margin = dip(8)
            gravity = Gravity.BOTTOM
        }.apply {
            // Shown only when both the link and its label are non-empty; if either is missing the
            // button takes no space.
            if (!deeplink.isNullOrEmpty() && !deeplinkName.isNullOrEmpty()) visible() else gone()
        }

    }

    fun LinkedCoordinatorLayout.createToolbar(): AppBarLayout {
        val extras = intent.extras
        val title = extras?.getString(WebViewFragment.titleKey)
        val type = extras?.getString(WebViewFragment.typeKey)
        val image = extras?.getString(WebViewFragment.imageKey)
        return themedAppBarLayout(R.style.appBarTheme) {
            layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)

            // On Lollipop and later, a null outline provider and zero elevation remove the app bar
            // shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = null
                elevation = 0f
            }
            themedToolbar(R.style.toolbarTheme) {
                linearLayout {
                    orientation = LinearLayout.HORIZONTAL

                    // With wrap-content widths, the row's leftover width is split 5 to 1 between
                    // this title and the link icon.
                    textView {
                        setTextSize(18f)
                        applySecondaryTextStyle()
                        applyCustomFont()
                        gravity = Gravity.CENTER
                        text = "MiMate"
                    }.lparams(wrapContent, matchParent) { weight = 5F }

                    imageView {
                        id = R.id.imageViewId
                        setImageResource(R.drawable.linkIcon)
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER
                        // These padding values are raw pixels, not dip.
                        setPadding(20, 0, 0, 0)
                        weight = 1F
                        // Tapping the header row reopens this screen with the current url
                        setOnClickListener(object : ClickThrottleListener() {
                            override fun onThrottledClick(v: View) {
                                val extras = this@WebViewActivityBettermode.intent.extras
                                logDebug("cek link = " + extras?.getString("url"))
                                // The new screen gets only the "MiMate" toolbar title and the
                                // current "url" extra as its link; other extras are dropped.
                                val bundle = bundleOf(
                                    WebViewFragment.toolbarTitleKey to "MiMate",
                                    WebViewFragment.linkKey to this@WebViewActivityBettermode.intent.extras?.getString("url")
                                    )
                                val intent = this@WebViewActivityBettermode.intentFor<WebViewActivityBettermode>()
                                intent.putExtras(bundle)
                                // Together, NEW_TASK and CLEAR_TASK replace the whole task with
                                // the new instance, so back from it no longer returns here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                this@WebViewActivityBettermode.startActivity(intent)
                            }
                        })
                    }
                }.lparams(matchParent, matchParent)

                navigationIconResource = R.drawable.navigationIcon
                // Unlike onBackPressed, this opens the home deep link without running default back
                // handling first.
                setNavigationOnClickListener {
                    NavigationUtils.navigateTo(this@WebViewActivityBettermode, "sellara://home")
                }
            }.lparams(matchParent, dimenAttr(android.R.attr.actionBarSize)) {
                // With ENTER_ALWAYS, the toolbar comes back as soon as the content scrolls down.
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }

            // A surface-colored strip of toolbarHeight height sits under the toolbar inside the
            // app bar.
            view {
                backgroundColorResource = R.color.surfaceColor
            }.lparams(matchParent, dimen(R.dimen.toolbarHeight))
        }
    }
}
