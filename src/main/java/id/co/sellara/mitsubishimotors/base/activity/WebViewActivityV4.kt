/*
 * Builds a screen entirely in code that hosts a WebViewFragmentV4 below a collapsing app bar.
 * onCreate makes a coordinator root, then calls buildAppBar and buildContent in that order before
 * attaching the root to the activity. buildAppBar turns the title, type and image extras into a
 * parallax header over a pinned toolbar, and keeps that toolbar's title view in toolbarTitle so
 * applyToolbarTitle can change it later. buildContent chooses a link from the deep link or the
 * extras, adds the fragment at most once, and lays a bottom button over it that opens the link
 * through OpenLinkListener.
 */
package id.co.sellara.mitsubishimotors.base.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import id.co.sellara.mitsubishimotors.R
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding
import unnamed.ActivityNavigator
import unnamed.BundleBuilder
import unnamed.LayoutSizes
import unnamed.ToolbarStyler
import unnamed.ViewFactories
import unnamed.ViewFactoryHolder
import unnamed.WidgetFactories
import unnamed.log
import unnamed.openUrl
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.LinkedCoordinatorLayout
import unnamed.ToolbarHost
import unnamed.ViewBuilders
import unnamed.WebViewFragmentV4
import unnamed.applyCustomFont
import unnamed.applyPrimaryTextStyle
import unnamed.applySecondaryTextStyle
import unnamed.hide
import unnamed.intDpToPixels
import unnamed.loadImageWithOptions
import unnamed.LayoutSizes.matchParent
import unnamed.resolveDimensionPixelSize
import unnamed.setBackgroundRes
import unnamed.setSingleLineMode
import unnamed.setTextColorRes
import unnamed.show
import unnamed.LayoutSizes.wrapContent

class WebViewActivityV4 : BaseActivity(), ToolbarHost {

    /**
     * Set only inside buildAppBar. applyToolbarTitle throws UninitializedPropertyAccessException
     * if it runs before buildAppBar has assigned this.
     */
    lateinit var toolbarTitle: TextView

    /**
     * Picks the link and the button label, adds the web fragment unless one already exists, and
     * overlays an action button at the bottom that is visible only when both the link and the
     * label are present.
     */
    fun buildContent(root: LinkedCoordinatorLayout) {
        val bundle = intent.extras
        val data = intent.data
        val urlParam = data?.getQueryParameter("url")
        // A deep link's "url" query parameter takes precedence over the extras.
        val link = urlParam ?: bundle?.getString(WebViewFragmentV4.getDeeplinkKey())
        val text = bundle?.getString(WebViewFragmentV4.getTextDeeplinkKey())
        log("cek deplink = $link")

        val container = ViewBuilders.frameContainerFactory(
            ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(root), 0)
        )
        val containerId = R.id.fragmentContainer
        container.id = containerId
        // A fragment found by tag means the activity was recreated. Adding another one here would
        // stack two fragments in the same container.
        if (supportFragmentManager.findFragmentByTag(WebViewFragmentV4.getTag()) != null) {
            // The restored fragment is reattached to the container.
        } else if (urlParam.isNullOrEmpty()) {
            supportFragmentManager.beginTransaction().apply {
                add(
                    containerId,
                    WebViewFragmentV4.newInstance(intent.extras),
                    WebViewFragmentV4.getTag()
                )
            }.commit()
        } else {
            supportFragmentManager.beginTransaction().apply {
                add(
                    containerId,
                    WebViewFragmentV4.newInstance(
                        BundleBuilder.createBundle(
                            WebViewFragmentV4.getToolbarTitleKey() to "Notification Detail",
                            WebViewFragmentV4.getTypeKey() to "Notification Detail",
                            WebViewFragmentV4.getTitleKey() to title,
                            WebViewFragmentV4.getLinkKey() to urlParam
                        )
                    ),
                    WebViewFragmentV4.getTag()
                )
            }.commit()
        }
        // Both the container and the button are direct children of the coordinator root, so the
        // button is drawn over the web content rather than below it.
        ActivityNavigator.addView(root, container)
        container.layoutParams = CoordinatorLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.matchParent)

        val button = Button(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(root), 0))
        button.apply {
            setText(text)
            applyCustomFont()
            // Uses link, which may come from the extras when there is no deep link, not urlParam.
            setOnClickListener(OpenLinkListener(link, this@WebViewActivityV4))
            typeface = ResourcesCompat.getFont(this.context, R.font.main)
            setBackgroundRes(R.drawable.buttonBackground)
            setTextColorRes(R.color.surface)
            horizontalPadding = context.intDpToPixels(10)
            verticalPadding = context.intDpToPixels(10)
            // These lines run after verticalPadding, so they override it. The result is 10dp left
            // and right and 2dp top and bottom.
            topPadding = context.intDpToPixels(2)
            bottomPadding = context.intDpToPixels(2)
            isAllCaps = false
            // A minimum height of zero lets the 2dp padding and the text set the button's height,
            // instead of the default minimum.
            minHeight = context.intDpToPixels(0)
            includeFontPadding = false
        }
        ActivityNavigator.addView(root, button)
        button.layoutParams = CoordinatorLayout.LayoutParams(
            LayoutSizes.matchParent, LayoutSizes.wrapContent
        ).also {
            LayoutSizes.setAllMargins(it, root.context.intDpToPixels(8))
            // Bottom gravity with 8dp margins on every side keeps the button floating 8dp above
            // the bottom edge and inset from the sides.
            it.gravity = Gravity.BOTTOM
        }
        when {
            // For example, a deep link URL with no text extra leaves text null, so the button is
            // hidden even though link is set.
            link.isNullOrEmpty() || text.isNullOrEmpty() -> {
                button.hide()
            }
            else -> {
                button.show()
            }
        }
    }

    /**
     * Builds an AppBarLayout that holds a collapsing layout with a parallax header (type, title,
     * image) and a pinned toolbar, adds it to root, and returns it.
     */
    fun buildAppBar(root: LinkedCoordinatorLayout): AppBarLayout {
        val args = intent.extras
        val title = args?.getString(WebViewFragmentV4.getTitleKey())
        val type = args?.getString(WebViewFragmentV4.getTypeKey())
        val image = args?.getString(WebViewFragmentV4.getImageKey())

        val appBar = ViewFactories.appBarFactory(
            ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(root), R.style.appBarTheme)
        )
        appBar.layoutParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent)
        // The outline provider and elevation setters exist only from API 21, so older devices keep
        // their default shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.outlineProvider = null
            appBar.elevation = 0f
        }

        val collapsing = ViewFactories.collapsingToolbarFactory(
            ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(appBar), 0)
        )
        collapsing.apply {
            setContentScrimResource(R.color.contentScrim)
            setExpandedTitleColor(Color.TRANSPARENT)
        }

        val header = ViewBuilders.linearLayoutFactory(
            ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(collapsing), 0)
        )
        header.setBackgroundRes(R.color.surface)
        header.orientation = LinearLayout.VERTICAL

        TextView(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(header), 0)).also {
            it.typeface = ResourcesCompat.getFont(it.context, R.font.main)
            it.hide()
            it.textSize = 17f
            it.applyCustomFont()
            it.setTextColorRes(R.color.headerText)
            it.topPadding = it.context.intDpToPixels(16)
            it.verticalPadding = it.context.intDpToPixels(16)
            it.horizontalPadding = it.context.intDpToPixels(16)
            // The view starts hidden and becomes visible after the post runs, only when the type
            // extra is non-null. An empty string still shows an empty view.
            it.post {
                if (type != null) {
                    it.show()
                    it.text = type
                }
            }
            ActivityNavigator.addView(header, it)
        }

        TextView(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(header), 0)).also {
            it.typeface = ResourcesCompat.getFont(it.context, R.font.main)
            it.hide()
            // This 13f is overwritten by the 16f set later in the same block, so the title ends up
            // at 16f.
            it.textSize = 13f
            it.applyPrimaryTextStyle()
            it.verticalPadding = it.context.intDpToPixels(16)
            it.horizontalPadding = it.context.intDpToPixels(16)
            it.post {
                if (title != null) {
                    it.show()
                    it.text = title
                }
            }
            it.applyCustomFont()
            it.textSize = 16f
            ActivityNavigator.addView(header, it)
        }.apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutSizes.wrapContent, LayoutSizes.wrapContent
            ).also {
                it.topMargin = header.context.intDpToPixels(10)
            }
        }

        WidgetFactories.imageViewFactory(
            ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(header), 0)
        ).also {
            it.hide()
            it.post {
                // Unlike type and title, an empty image string also keeps the view hidden, so no
                // load is attempted for it.
                if (!image.isNullOrEmpty()) {
                    it.show()
                    it.loadImageWithOptions(imageUrl = image)
                }
            }
            ActivityNavigator.addView(header, it)
        }.layoutParams = LinearLayout.LayoutParams(
            LayoutSizes.matchParent, LayoutSizes.wrapContent
        ).also {
            it.topMargin = header.context.intDpToPixels(8)
        }

        ActivityNavigator.addView(collapsing, header)
        header.layoutParams = CollapsingToolbarLayout.LayoutParams(
            LayoutSizes.matchParent, LayoutSizes.wrapContent
        ).also {
            // The top margin equals the theme's action bar height, so the header starts below the
            // pinned toolbar instead of behind it.
            it.topMargin = collapsing.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)
            it.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
            // 0.3 makes the header move at 30% of the scroll speed while it collapses.
            it.parallaxMultiplier = 0.3f
        }

        val toolbar = ViewFactoryHolder.toolbarFactory(
            ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(collapsing), R.style.toolbarTheme)
        )
        toolbar.apply {
            val titleBar = ViewBuilders.relativeLayoutFactory(
                ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(this), 0)
            )
            WidgetFactories.textViewFactory(
                ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(titleBar), 0)
            ).also {
                it.textSize = 18f
                it.applySecondaryTextStyle()
                it.applyCustomFont()
                it.setSingleLineMode(true)
                it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                it.ellipsize = TextUtils.TruncateAt.END
                it.horizontalPadding = it.context.intDpToPixels(8)
                ActivityNavigator.addView(titleBar, it)
                it.layoutParams = RelativeLayout.LayoutParams(
                    LayoutSizes.wrapContent, LayoutSizes.matchParent
                ).also { params ->
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                // Storing the view here is what makes applyToolbarTitle work. Later titles are
                // written into this TextView, not into the Toolbar's built-in title.
                toolbarTitle = it
            }
            ActivityNavigator.addView(this, titleBar)
            titleBar.layoutParams = Toolbar.LayoutParams(
                LayoutSizes.matchParent, LayoutSizes.matchParent
            )
            ToolbarStyler.applyNavigationIcon(this, R.drawable.navigationBack)
            // The back icon behaves like the system back button.
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        ActivityNavigator.addView(collapsing, toolbar)
        toolbar.layoutParams = CollapsingToolbarLayout.LayoutParams(
            LayoutSizes.matchParent,
            collapsing.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)
        ).also {
            // Pin mode keeps the toolbar fixed at the top while the header scrolls away behind it.
            it.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
        }

        ActivityNavigator.addView(appBar, collapsing)
        collapsing.layoutParams = AppBarLayout.LayoutParams(
            LayoutSizes.matchParent, LayoutSizes.wrapContent
        ).also {
            // Together these flags let the collapsing layout scroll off until only the pinned
            // toolbar's height is left. It then snaps fully open or fully collapsed when a scroll
            // stops partway.
            it.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        }
        ActivityNavigator.addView(root, appBar)
        return appBar
    }

    /**
     * Depends on toolbarTitle having been set by buildAppBar, which onCreate calls first.
     */
    override fun applyToolbarTitle(title: String) {
        toolbarTitle.text = title
    }

    /**
     * Opens the given link on click through the activity. A null link makes the click do nothing.
     */
    class OpenLinkListener(
        val string: String?,
        val wrapContext: WebViewActivityV4
    ) : ClickThrottleListener() {
        override fun onThrottledClick(widget: View) {
            string?.let {
                wrapContext.openUrl(string)
            }
        }
    }

    override fun onStateChanged(state: Int) {
        // Nothing need to do when the inset changed
    }

    /**
     * The app bar is built before the content, so toolbarTitle exists before the fragment is
     * committed. Nothing is shown until the finished root is added to the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = ViewFactories.coordinatorFactory(
            ActivityNavigator.wrapContextIfNeeded(this, 0)
        )
        buildAppBar(root)
        buildContent(root)
        ActivityNavigator.addView(this, root)
    }
}
