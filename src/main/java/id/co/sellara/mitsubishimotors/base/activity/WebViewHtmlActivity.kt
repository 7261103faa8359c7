/*
 * Builds a screen entirely in code: a coordinator root that holds a collapsing app bar, a
 * scrolling container that hosts a WebViewHtmlFragment, and an optional button pinned to the
 * bottom that opens a deeplink URL. The app bar header shows type, title and image values read
 * from the intent extras, and the content setup chooses the fragment's arguments from either the
 * intent's "url" query parameter or the original extras. onCreate runs createAppBar before
 * setupContent and then attaches the root. The toolbarTitle field is set inside createAppBar, so
 * setToolbarTitle only works once the app bar exists.
 */
package id.co.sellara.mitsubishimotors.base.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import id.co.sellara.mitsubishimotors.R
import unnamed.ActivityNavigator
import unnamed.ClickThrottleListener
import unnamed.LayoutSizes
import unnamed.Logger
import unnamed.ResourceIds
import unnamed.ToolbarHost
import unnamed.ViewBuilders
import unnamed.ViewCreators
import unnamed.DesignViewGroupFactories
import unnamed.SdkViewFactories
import unnamed.ViewFactoryHolder
import unnamed.applyCustomFont
import unnamed.applyNavigationIcon
import unnamed.applyPrimaryTextStyle
import unnamed.applySecondaryTextStyle
import unnamed.bottomPadding
import unnamed.endPadding
import unnamed.hide
import unnamed.intDpToPixels
import unnamed.loadImageWithOptions
import unnamed.openUrl
import unnamed.resolveDimensionPixelSize
import unnamed.setBackgroundRes
import unnamed.setSingleLineMode
import unnamed.setTextColorRes
import unnamed.show
import unnamed.startPadding
import unnamed.topPadding

@Suppress("DEPRECATION", "unused")
class WebViewHtmlActivity : unnamed.BaseActivity(), ToolbarHost {
    /**
     * Assigned near the end of createAppBar; reading it earlier (e.g. via setToolbarTitle) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarTitle: TextView

    fun setupContent(rootLayout: unnamed.LinkedCoordinatorLayout) {
        val extras: Bundle? = intent.extras
        // The query parameter takes priority for the button URL and also decides which fragment
        // arguments are built below, e.g. data "...?url=x" gives url "x" even if the extras carry
        // a deeplink.
        val queryParameter = intent.data?.getQueryParameter("url")
        val url = queryParameter ?: extras?.getString(unnamed.WebViewHtmlFragment.argDeeplink)
        val textDeeplink = extras?.getString(unnamed.WebViewHtmlFragment.argTextDeeplink)

        Logger.log("cek deplink = $url")

        val scroll = ViewCreators.getScrollContainerFactory().invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(rootLayout), 0)
        )
        scroll.isFillViewport = true

        val container = ViewBuilders.getFrameContainerBuilder().invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(scroll), 0)
        )
        container.id = R.id.containerId
        // After a configuration change the fragment manager re-adds the tagged fragment itself, so
        // adding another here would stack a duplicate in the same container.
        val fragmentRestored = supportFragmentManager.findFragmentByTag(unnamed.WebViewHtmlFragment.tag) != null
        // With no query parameter (null or empty) the fragment receives the activity's extras
        // unchanged.
        if (!fragmentRestored && queryParameter.isNullOrEmpty()) {
            supportFragmentManager.beginTransaction().apply {
                add(container.id, unnamed.WebViewHtmlFragment.newInstance(intent.extras), unnamed.WebViewHtmlFragment.tag)
                commit()
            }
        }

        else if (!fragmentRestored) {
            supportFragmentManager.beginTransaction().apply {
                add(container.id, unnamed.WebViewHtmlFragment.newInstance(bundleOf(
                    Pair(unnamed.WebViewHtmlFragment.argToolbarTitle,"Notification Detail"),
                    Pair(unnamed.WebViewHtmlFragment.argType,"Notification Detail"),
                    Pair(unnamed.WebViewHtmlFragment.argTitle,this@WebViewHtmlActivity.title),
                    Pair(unnamed.WebViewHtmlFragment.argLink,queryParameter),
                )
                ), unnamed.WebViewHtmlFragment.tag)
                commit()
            }
        }

        ActivityNavigator.addChild(scroll, container)
        container.layoutParams = FrameLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent)

        ActivityNavigator.addChild(rootLayout, scroll)
        // ScrollingViewBehavior lays the scroll view out below the AppBarLayout and links its
        // scrolling to the app bar's collapse.
        val scrollLayoutParams = CoordinatorLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent).apply {
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
        scroll.layoutParams = scrollLayoutParams

        // Added to the root after the scroll view, so it is drawn above the content, and bottom
        // gravity in the coordinator keeps it at the screen's bottom edge.
        val button = Button(ActivityNavigator.wrapContext(ActivityNavigator.contextOf(rootLayout), 0))
        button.text = textDeeplink
        button.applyCustomFont()
        // The URL is captured now; later changes to the intent do not affect what the button
        // opens.
        button.setOnClickListener(
            UrlClickListener(
                url,
                this@WebViewHtmlActivity
            )
        )
        button.typeface = ResourcesCompat.getFont(button.context, R.font.primary)
        button.setBackgroundRes(R.drawable.buttonBackground)
        button.setTextColorRes(R.color.surface)
        button.startPadding = button.context.intDpToPixels(10)
        button.endPadding = button.context.intDpToPixels(10)
        button.topPadding = button.context.intDpToPixels(2)
        button.bottomPadding = button.context.intDpToPixels(2)
        button.isAllCaps = false
        // Dropping the default Button minimum height lets the 2dp vertical padding and text decide
        // the button's height.
        button.minHeight = button.context.intDpToPixels(0)
        button.includeFontPadding = false
        ActivityNavigator.addChild(rootLayout, button)

        val layoutParams = CoordinatorLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent)
        LayoutSizes.setAllMargins(layoutParams, rootLayout.context.intDpToPixels(8))
        layoutParams.gravity = Gravity.BOTTOM
        button.layoutParams = layoutParams

        // Both values must be non-empty: a URL with no button text, or text with no URL, leaves
        // the button hidden.
        if (!url.isNullOrEmpty() && !textDeeplink.isNullOrEmpty()) {
            button.show()
        }
        else{
            button.hide()
        }
    }

    /**
     * Clicks arrive through ClickThrottleListener's onThrottledClick; a null URL makes a click do
     * nothing.
     */
    private inner class UrlClickListener(
        private val url: String?,
        private val activity: WebViewHtmlActivity
    ) : ClickThrottleListener() {
        override fun onThrottledClick(view: View?) {
            url?.let {
                activity.openUrl(it)
            }
        }
    }


    /**
     * The view starts hidden; a null title leaves it hidden, while an empty string still shows it
     * with blank text.
     */
    private fun bindTitle(title: String?, titleView: TextView) {
        title?.let {
            titleView.show()
            titleView.text = it
        }
    }

    /**
     * Same rule as bindTitle: null keeps the view hidden, and an empty string shows it blank.
     */
    private fun bindSubtitle(subtitle: String?, subTitleView: TextView) {
        subtitle?.let {
            subTitleView.show()
            subTitleView.text = it
        }
    }

    /**
     * Unlike the text binders, an empty URL also keeps the image hidden, so no image load is
     * attempted.
     */
    private fun loadImage(imageUrl: String?, imageView: ImageView) {
        if (!imageUrl.isNullOrEmpty()) {
            imageView.show()
            imageView.loadImageWithOptions(
                imageUrl = imageUrl,
            )
        }
    }

    /**
     * The clicked view is not used; the navigation icon behaves like the back button.
     */
    private fun onNavigationClick(activity: WebViewHtmlActivity, view: View) {
        activity.onBackPressed()
    }

    /**
     * The extras are crossed on purpose in the bindings below: type fills the larger title view
     * and title fills the subtitle view.
     */
    fun createAppBar(parent: unnamed.LinkedCoordinatorLayout): AppBarLayout {
        val extras: Bundle? = intent.extras
        val title = extras?.getString(unnamed.WebViewHtmlFragment.argTitle)
        val type = extras?.getString(unnamed.WebViewHtmlFragment.argType)
        val imageUrl = extras?.getString(unnamed.WebViewHtmlFragment.argImage)
        val appBarLayout = DesignViewGroupFactories.appBarFactory.invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(parent), R.id.appBarId)
        )
        appBarLayout.layoutParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent)
        // Removing the outline provider along with zero elevation keeps the app bar from drawing a
        // shadow.
        appBarLayout.outlineProvider = null
        appBarLayout.elevation = 0f

        val collapsingToolbar = DesignViewGroupFactories.collapsingToolbarFactory.invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(appBarLayout), 0)
        )

        collapsingToolbar.setContentScrimResource(R.color.scrim)
        // A transparent expanded title keeps the collapsing layout's own title from drawing over
        // the header views.
        collapsingToolbar.setExpandedTitleColor(android.graphics.Color.TRANSPARENT)

        val childView = ViewBuilders.getLinearLayoutBuilder().invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(collapsingToolbar), 0)
        )
        childView.setBackgroundRes(R.color.surface)
        childView.orientation = LinearLayout.VERTICAL
        // Add title text view
        val titleView = TextView(ActivityNavigator.wrapContext(ActivityNavigator.contextOf(childView), 0)).apply {
            typeface = ResourcesCompat.getFont(this.context, R.font.primary)
            hide()
            this.textSize = 17f
            applyCustomFont()
            setTextColorRes(R.color.title)
            topPadding = context.intDpToPixels(16)
            endPadding = context.intDpToPixels(16)
            startPadding = context.intDpToPixels(16)
            // Binding is posted to the view's message queue, so it runs after this setup finishes,
            // and the view stays hidden until then.
            post {
                bindTitle(type, this)
            }
        }
        ActivityNavigator.addChild(childView, titleView)

        // Add subtitle text view
        val subTitleView = TextView(ActivityNavigator.wrapContext(ActivityNavigator.contextOf(childView), 0)).apply {
            typeface = ResourcesCompat.getFont(this.context, R.font.primary)
            hide()
            // This 13f is replaced by the 16f assigned at the end of this block, which also
            // overrides any size the style helpers set before it.
            this.textSize = 13f
            applyPrimaryTextStyle()
            endPadding = context.intDpToPixels(16)
            startPadding = context.intDpToPixels(16)
            post {
                bindSubtitle(title, this)
            }
            applyCustomFont()
            this.textSize = 16f
        }
        ActivityNavigator.addChild(childView, subTitleView)
        subTitleView.layoutParams = LinearLayout.LayoutParams(LayoutSizes.wrapContent, LayoutSizes.wrapContent).apply {
            topMargin =
                childView.context.intDpToPixels(10)

        }

        // Add image view
        val imageView = SdkViewFactories.imageViewFactory.invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(childView), 0)
        ).apply {
            hide()
            post {
                loadImage(imageUrl, this)
            }
        }
        ActivityNavigator.addChild(childView, imageView)
        imageView.layoutParams = LinearLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent).apply {
            topMargin = childView.context.intDpToPixels(8)

        }
        ActivityNavigator.addChild(collapsingToolbar, childView)

        val collapsingLayoutParams =
            CollapsingToolbarLayout.LayoutParams(
                LayoutSizes.matchParent,
                LayoutSizes.wrapContent
            ).apply {
                // The top margin of one action bar height starts the header content below the
                // pinned toolbar, which overlays the top of the collapsing layout.
                topMargin =
                    collapsingToolbar.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)
                // In parallax mode the header moves at a rate set by the 0.3 multiplier while the
                // bar collapses, rather than moving at full scroll speed.
                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
                parallaxMultiplier = 0.3f
            }
        childView.layoutParams = collapsingLayoutParams

        val toolbarLayout = ViewFactoryHolder.toolbarFactory.invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(collapsingToolbar), R.id.toolbarId)
        )

        val relativeLayout = ViewBuilders.getRelativeLayoutBuilder().invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(toolbarLayout), 0)
        )

        val toolbarTitle = SdkViewFactories.textViewFactory.invoke(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(relativeLayout), 0)
        ).apply {
            textSize = 18f
            applySecondaryTextStyle()
            applyCustomFont()
            setSingleLineMode(true)
            this.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            ellipsize = TextUtils.TruncateAt.END
            startPadding = context.intDpToPixels(8)
        }
        ActivityNavigator.addChild(relativeLayout, toolbarTitle)
        toolbarTitle.layoutParams = RelativeLayout.LayoutParams(
            LayoutSizes.wrapContent,
            LayoutSizes.matchParent
        ).apply {
            // The title is anchored to the left edge of the toolbar's full-size relative layout.
            this.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        // The local val shadows the field, so the explicit this is what stores the view for
        // setToolbarTitle.
        this.toolbarTitle = toolbarTitle
        ActivityNavigator.addChild(toolbarLayout, relativeLayout)
        relativeLayout.layoutParams = Toolbar.LayoutParams(LayoutSizes.matchParent, LayoutSizes.matchParent)

        toolbarLayout.applyNavigationIcon(R.drawable.navigationIcon)
        toolbarLayout.setNavigationOnClickListener { view -> onNavigationClick(this, view) }

        ActivityNavigator.addChild(collapsingToolbar, toolbarLayout)
        // The toolbar is one action bar tall and pinned, so it stays visible when the header
        // collapses.
        toolbarLayout.layoutParams = CollapsingToolbarLayout.LayoutParams(LayoutSizes.matchParent, collapsingToolbar.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)).apply {
            collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
        }

        ActivityNavigator.addChild(appBarLayout, collapsingToolbar)
        collapsingToolbar.layoutParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent).apply {
            // SCROLL lets the bar scroll away, SNAP settles it fully expanded or collapsed, and
            // EXIT_UNTIL_COLLAPSED stops at the pinned toolbar instead of hiding it.
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        }

        ActivityNavigator.addChild(parent, appBarLayout)
        return appBarLayout
    }

    override fun setToolbarTitle(title: String){
        toolbarTitle.text = title
    }

    /**
     * Order matters: the app bar must be added to the root before setupContent adds the scroll
     * view and button, which fixes their drawing order and initializes toolbarTitle first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootLayout = DesignViewGroupFactories.coordinatorLayoutFactory.invoke(ActivityNavigator.wrapContext(this, 0))
        createAppBar(rootLayout)
        setupContent(rootLayout)

        // Menggunakan ActivityNavigator untuk mengaitkan tampilan dengan aktivitas saat ini
        ActivityNavigator.attachTo(this, rootLayout)
    }

    /**
     * The bottom inset is ignored, so the button keeps only its 8dp margin from the bottom edge.
     */
    override fun onInsetsChanged(bottomInset: Int) {
        // No-op
    }
}
