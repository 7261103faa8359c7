/*
 * Builds, in code with Anko, a screen that shows a web page under a collapsing header. In
 * onCreate, createAppBar runs before createContent. createAppBar reads title, detail and image
 * extras into a parallax header above a pinned toolbar. createContent puts a WebFragment into a
 * scrolling container and adds a bottom button that opens a deeplink. The fragment gets either the
 * launching intent's extras or a new bundle built from a "url" query parameter on the intent's
 * data. Through ToolbarHost, callers can replace the toolbar text after the layout is built.
 */
package id.co.sellara.mitsubishimotors.base.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dimenAttr
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import unnamed.BaseActivity
import unnamed.R
import unnamed.ToolbarHost
import unnamed.WebFragment
import unnamed.applyCustomFont
import unnamed.applyPrimaryTextStyle
import unnamed.applySecondaryTextStyle
import unnamed.hide
import unnamed.loadImageWithOptions
import unnamed.log
import unnamed.show

/**
 * As a ToolbarHost, setToolbarTitle writes straight into the toolbar text view that createAppBar
 * creates.
 */
class WebViewActivity : BaseActivity(), ToolbarHost {

    /**
     * Assigned only inside createAppBar, so calling setToolbarTitle before onCreate has built the
     * views throws UninitializedPropertyAccessException.
     */
    lateinit var toolbarTitle: TextView

    /**
     * The menu resource is accepted and ignored, so nothing is inflated into the toolbar from
     * here.
     */
    override fun setMenuRes(menuRes: Int) {
    }

    override fun setToolbarTitle(title: String) {
        toolbarTitle.text = title
    }

    /**
     * The app bar is built first, so toolbarTitle is already assigned when createContent adds the
     * fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coordinatorLayout {
            createAppBar()
            createContent()
        }
    }

    /**
     * Each header view starts hidden and is shown only in a posted block, once its captured extra
     * proves present.
     */
    fun _CoordinatorLayout.createAppBar(): AppBarLayout {
        val extras = intent.extras
        val title: String? = extras?.getString(WebFragment.TITLE_KEY)
        val detail: String? = extras?.getString(WebFragment.TYPE_KEY)
        val image: String? = extras?.getString(WebFragment.IMAGE_KEY)

        return appBarLayout(theme = R.style.AppBarTheme) {
            layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
            // elevation and outlineProvider are only set on Lollipop and later, where they exist;
            // clearing both removes the app bar shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = null
                elevation = 0F
            }
            collapsingToolbarLayout {
                setContentScrimResource(R.color.scrim)
                // The collapsing layout's own expanded title is made invisible so it does not draw
                // over the header views.
                setExpandedTitleColor(Color.TRANSPARENT)
                linearLayout {
                    backgroundResource = R.color.white
                    orientation = LinearLayout.VERTICAL

                    ankoView({ TextView(it) }, theme = 0) {
                        typeface = ResourcesCompat.getFont(context, R.font.neosans_regular)
                        hide()
                        textSize = 17f
                        applyCustomFont()
                        textColorResource = R.color.titleText
                        topPadding = dip(16)
                        leftPadding = dip(16)
                        rightPadding = dip(16)
                        // texts are only shown once the extras are known to hold them
                        post {
                            // Only null keeps this view hidden; an empty detail string still shows
                            // the view with no text.
                            if (detail == null) return@post
                            show()
                            text = detail
                        }
                    }

                    ankoView({ TextView(it) }, theme = 0) {
                        typeface = ResourcesCompat.getFont(context, R.font.neosans_regular)
                        hide()
                        textSize = 13f
                        applySecondaryTextStyle()
                        leftPadding = dip(16)
                        rightPadding = dip(16)
                        post {
                            if (title == null) return@post
                            show()
                            text = title
                        }
                        // The later textSize assignment overrides the 13f set above, so the title
                        // renders at 16sp.
                        applyCustomFont()
                        textSize = 16f
                    }.lparams(wrapContent, wrapContent) {
                        topMargin = dip(10)
                    }

                    imageView {
                        hide()
                        post {
                            // Unlike the two texts, the image needs a value that is both non-null
                            // and non-empty before it is shown and loaded.
                            if (!image.isNullOrEmpty()) {
                                show()
                                loadImageWithOptions(image)
                            }
                        }
                    }.lparams(matchParent, wrapContent) {
                        topMargin = dip(8)
                    }
                }.lparams(matchParent, wrapContent) {
                    // The header starts one action bar height down so the pinned toolbar does not
                    // cover it; a multiplier of 0.3 moves it at 30% of the scroll distance.
                    topMargin = context.dimenAttr(android.R.attr.actionBarSize)
                    collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
                    parallaxMultiplier = 0.3f
                }
                toolbar(theme = R.style.ToolbarTheme) {
                    relativeLayout {
                        toolbarTitle = textView {
                            textSize = 18f
                            applyPrimaryTextStyle()
                            applyCustomFont()
                            singleLine = true
                            gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            ellipsize = TextUtils.TruncateAt.END
                            rightPadding = dip(8)
                        }.lparams(wrapContent, matchParent) {
                            alignParentLeft()
                        }
                    }.lparams(matchParent, matchParent)
                    navigationIconResource = R.drawable.ic_arrow_back_black_24dp
                    setNavigationOnClickListener { onBackPressed() }
                }.lparams(matchParent, context.dimenAttr(android.R.attr.actionBarSize)) {
                    // Pinning keeps the toolbar fixed at the top while the header above it
                    // collapses.
                    collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                }
            }.lparams(matchParent, wrapContent) {
                // The bar scrolls with the content, stops when only its minimum height (the pinned
                // toolbar) is left, and snaps to fully expanded or collapsed on release.
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            }
        }
    }

    fun _CoordinatorLayout.createContent() {
        val extras = intent.extras
        // This is null when the intent has no data URI or the URI has no "url" parameter.
        val urlParameter: String? = intent.data?.getQueryParameter("url")

        // the "url" query parameter of the opening link wins over the deeplink extra
        val webviewIntentDeeplink: String? =
            urlParameter ?: extras?.getString(WebFragment.DEEPLINK_KEY)
        val buttonName: String? = extras?.getString(WebFragment.TEXT_DEEPLINK_KEY)
        "cek deplink = $webviewIntentDeeplink".log()

        nestedScrollView {
            isFillViewport = true
            frameLayout {
                id = R.id.containerId

                // After recreation the FragmentManager restores the fragment under this tag, and
                // adding another would stack a duplicate in the container.
                if (supportFragmentManager.findFragmentByTag(WebFragment.CLASS_NAME) != null) {
                    // the fragment restored from the saved state is kept
                } else if (urlParameter.isNullOrEmpty()) {
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.containerId,
                            WebFragment.newInstance(intent.extras),
                            WebFragment.CLASS_NAME
                        )
                        .commit()
                } else {
                    // In this branch webviewIntentDeeplink equals urlParameter, so the link from
                    // the URI reaches the fragment, with fixed toolbar and type texts.
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.containerId,
                            WebFragment.newInstance(
                                bundleOf(
                                    WebFragment.TOOLBAR_TITLE_KEY to "Notification Detail",
                                    WebFragment.TYPE_KEY to "Notification Detail",
                                    WebFragment.TITLE_KEY to title,
                                    WebFragment.LINK_KEY to webviewIntentDeeplink
                                )
                            ),
                            WebFragment.CLASS_NAME
                        )
                        .commit()
                }
            }.lparams(matchParent, matchParent)
        }.lparams(matchParent, wrapContent) {
            // ScrollingViewBehavior lays the scroll view out below the app bar and feeds its
            // scrolling to the app bar so the header collapses.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }

        /**
         * add deeplink
         * **/
        ankoView({ Button(it) }, theme = 0) {
            text = buttonName
            applyCustomFont()
            setOnClickListener(DeeplinkClickListener(webviewIntentDeeplink, this@WebViewActivity))
            typeface = ResourcesCompat.getFont(context, R.font.neosans_regular)
            backgroundResource = R.drawable.button_background
            textColorResource = R.color.white
            rightPadding = dip(10)
            leftPadding = dip(10)
            topPadding = dip(2)
            bottomPadding = dip(2)
            setAllCaps(false)
            minHeight = dip(0)
            includeFontPadding = false
        }.lparams(matchParent, wrapContent) {
            margin = dip(8)
            // In the coordinator layout, bottom gravity places the button over the lower edge of
            // the web content.
            gravity = Gravity.BOTTOM
        }.run {
            // Both a link and a label are needed; for example, a deeplink extra with no
            // TEXT_DEEPLINK_KEY label leaves the button hidden.
            if (webviewIntentDeeplink.isNullOrEmpty().not() && buttonName.isNullOrEmpty().not()) {
                show()
            } else {
                hide()
            }
        }
    }

    /**
     * Holds the deeplink captured when the layout was built, plus the activity used to launch it.
     */
    private class DeeplinkClickListener(
        private val deeplink: String?,
        private val activity: WebViewActivity
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // An empty or null link does nothing; otherwise the parsed URI is handed to the system
            // as an ACTION_VIEW intent for any app that handles it.
            if (deeplink.isNullOrEmpty()) return
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)))
        }
    }
}
