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
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.ColorRes
import unnamed.DrawableRes2
import unnamed.FontRes
import unnamed.LinkedCoordinatorLayout
import unnamed.ResourceIds2
import unnamed.ThemeIds
import unnamed.ToolbarHost
import unnamed.ToolbarViewFactories
import unnamed.ViewBuilders
import unnamed.ViewFactories2
import unnamed.ViewFactories3
import unnamed.WebViewFragment2
import unnamed.allMargins
import unnamed.applyCustomFont
import unnamed.applyNavigationIcon
import unnamed.applyPrimaryTextStyle
import unnamed.applySecondaryTextStyle
import unnamed.bottomPadding
import unnamed.createBundle
import unnamed.hide
import unnamed.horizontalPadding
import unnamed.intDpToPixels
import unnamed.loadImageWithOptions
import unnamed.logMessage
import unnamed.matchParent
import unnamed.openLink
import unnamed.pairTo
import unnamed.resolveDimensionPixelSize
import unnamed.setBackgroundRes
import unnamed.setSingleLineMode
import unnamed.setTextColorRes
import unnamed.show
import unnamed.topPadding
import unnamed.verticalPadding
import unnamed.wrapContent

class WebViewActivityV4 : BaseActivity(), ToolbarHost {

    lateinit var toolbarTitle: TextView

    fun buildContent(root: LinkedCoordinatorLayout) {
        val bundle = intent.extras
        val data = intent.data
        val urlParam = data?.getQueryParameter("url")
        // A deep link's "url" query parameter takes precedence over the extras.
        val link = urlParam ?: bundle?.getString(WebViewFragment2.deeplinkKey)
        val text = bundle?.getString(WebViewFragment2.textDeeplinkKey)
        logMessage("cek deplink = $link")

        val container = ViewBuilders.frameLayout(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(root), 0)
        )
        val containerId = ResourceIds2.fragmentContainer
        container.id = containerId
        if (urlParam.isNullOrEmpty()) {
            supportFragmentManager.beginTransaction().apply {
                add(
                    containerId,
                    WebViewFragment2.newInstance(intent.extras),
                    WebViewFragment2.tag
                )
            }.commit()
        } else {
            supportFragmentManager.beginTransaction().apply {
                add(
                    containerId,
                    WebViewFragment2.newInstance(
                        createBundle(
                            WebViewFragment2.toolbarTitleKey pairTo "Notification Detail",
                            WebViewFragment2.typeKey pairTo "Notification Detail",
                            WebViewFragment2.titleKey pairTo title,
                            WebViewFragment2.linkKey pairTo urlParam
                        )
                    ),
                    WebViewFragment2.tag
                )
            }.commit()
        }
        ActivityNavigator.addView(root, container)
        container.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)

        val button = Button(ActivityNavigator.wrapContext(ActivityNavigator.contextOf(root), 0))
        button.apply {
            setText(text)
            applyCustomFont()
            setOnClickListener(OpenLinkListener(link, this@WebViewActivityV4))
            typeface = ResourcesCompat.getFont(this.context, FontRes.main)
            setBackgroundRes(DrawableRes2.buttonBackground)
            setTextColorRes(ColorRes.surface)
            horizontalPadding = context.intDpToPixels(10)
            verticalPadding = context.intDpToPixels(10)
            topPadding = context.intDpToPixels(2)
            bottomPadding = context.intDpToPixels(2)
            isAllCaps = false
            minHeight = context.intDpToPixels(0)
            includeFontPadding = false
        }
        ActivityNavigator.addView(root, button)
        button.layoutParams = CoordinatorLayout.LayoutParams(
            matchParent, wrapContent
        ).also {
            it.allMargins = root.context.intDpToPixels(8)
            it.gravity = Gravity.BOTTOM
        }
        when {
            link.isNullOrEmpty() || text.isNullOrEmpty() -> {
                button.hide()
            }
            else -> {
                button.show()
            }
        }
    }

    fun buildAppBar(root: LinkedCoordinatorLayout): AppBarLayout {
        val args = intent.extras
        val title = args?.getString(WebViewFragment2.titleKey)
        val type = args?.getString(WebViewFragment2.typeKey)
        val image = args?.getString(WebViewFragment2.imageKey)

        val appBar = ViewFactories2.appBarLayout(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(root), ThemeIds.appBarTheme)
        )
        appBar.layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.outlineProvider = null
            appBar.elevation = 0f
        }

        val collapsing = ViewFactories2.collapsingToolbarLayout(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(appBar), 0)
        )
        collapsing.apply {
            setContentScrimResource(ColorRes.contentScrim)
            setExpandedTitleColor(Color.TRANSPARENT)
        }

        val header = ViewBuilders.linearLayout(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(collapsing), 0)
        )
        header.setBackgroundRes(ColorRes.surface)
        header.orientation = LinearLayout.VERTICAL

        TextView(ActivityNavigator.wrapContext(ActivityNavigator.contextOf(header), 0)).also {
            it.typeface = ResourcesCompat.getFont(it.context, FontRes.main)
            it.hide()
            it.textSize = 17f
            it.applyCustomFont()
            it.setTextColorRes(ColorRes.headerText)
            it.topPadding = it.context.intDpToPixels(16)
            it.verticalPadding = it.context.intDpToPixels(16)
            it.horizontalPadding = it.context.intDpToPixels(16)
            it.post {
                if (type != null) {
                    it.show()
                    it.text = type
                }
            }
            ActivityNavigator.addView(header, it)
        }

        TextView(ActivityNavigator.wrapContext(ActivityNavigator.contextOf(header), 0)).also {
            it.typeface = ResourcesCompat.getFont(it.context, FontRes.main)
            it.hide()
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
                wrapContent, wrapContent
            ).also {
                it.topMargin = header.context.intDpToPixels(10)
            }
        }

        ViewFactories3.imageView(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(header), 0)
        ).also {
            it.hide()
            it.post {
                if (!image.isNullOrEmpty()) {
                    it.show()
                    it.loadImageWithOptions(
                        image
                    )
                }
            }
            ActivityNavigator.addView(header, it)
        }.layoutParams = LinearLayout.LayoutParams(
            matchParent, wrapContent
        ).also {
            it.topMargin = header.context.intDpToPixels(8)
        }

        ActivityNavigator.addView(collapsing, header)
        header.layoutParams = CollapsingToolbarLayout.LayoutParams(
            matchParent, wrapContent
        ).also {
            it.topMargin = collapsing.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)
            it.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
            it.parallaxMultiplier = 0.3f
        }

        val toolbar = ToolbarViewFactories.toolbar(
            ActivityNavigator.wrapContext(ActivityNavigator.contextOf(collapsing), ThemeIds.toolbarTheme)
        )
        toolbar.apply {
            val titleBar = ViewBuilders.relativeLayout(
                ActivityNavigator.wrapContext(ActivityNavigator.contextOf(this), 0)
            )
            ViewFactories3.textView(
                ActivityNavigator.wrapContext(ActivityNavigator.contextOf(titleBar), 0)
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
                    wrapContent, matchParent
                ).also { params ->
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                toolbarTitle = it
            }
            ActivityNavigator.addView(this, titleBar)
            titleBar.layoutParams = Toolbar.LayoutParams(
                matchParent, matchParent
            )
            applyNavigationIcon(DrawableRes2.navigationBack)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        ActivityNavigator.addView(collapsing, toolbar)
        toolbar.layoutParams = CollapsingToolbarLayout.LayoutParams(
            matchParent,
            collapsing.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)
        ).also {
            it.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
        }

        ActivityNavigator.addView(appBar, collapsing)
        collapsing.layoutParams = AppBarLayout.LayoutParams(
            matchParent, wrapContent
        ).also {
            it.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        }
        ActivityNavigator.addView(root, appBar)
        return appBar
    }

    override fun setToolbarTitle(title: String) {
        toolbarTitle.text = title
    }

    class OpenLinkListener(
        val string: String?,
        val wrapContext: WebViewActivityV4
    ) : ClickThrottleListener() {
        override fun onThrottledClick(widget: View) {
            string?.let {
                openLink(wrapContext, string)
            }
        }
    }

    override fun onInsetChanged(paddingBottom: Int) {
        // Nothing need to do when the inset changed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = ViewFactories2.coordinatorLayout(
            ActivityNavigator.wrapContext(this, 0)
        )
        buildAppBar(root)
        buildContent(root)
        ActivityNavigator.setContentView(this, root)
    }
}
