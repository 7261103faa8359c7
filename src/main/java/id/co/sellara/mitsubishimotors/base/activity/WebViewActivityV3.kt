/*
 * Builds a screen entirely in code: a coordinator root holding a collapsing app bar, a container
 * that hosts a WebFragment, and a button pinned to the bottom that opens a link. onCreate builds
 * the root, then the app bar, then the content and button, and then attaches the root to the
 * activity. Header text and image come from intent extras. The fragment's bundle depends on
 * whether the intent data carries a "url" query parameter. The toolbarTitle field is assigned
 * while the app bar is built and is written later through applyToolbarTitle.
 */
package id.co.sellara.mitsubishimotors.base.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import id.co.sellara.mitsubishimotors.R
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.BundleBuilder
import unnamed.ClickThrottleListener
import unnamed.LayoutSizes
import unnamed.LinkedCoordinatorLayout
import unnamed.ToolbarHost
import unnamed.ToolbarStyler
import unnamed.ViewBuilders
import unnamed.ViewFactories
import unnamed.ViewFactoryHolder
import unnamed.WebFragment
import unnamed.WidgetFactories
import unnamed.applyCustomFont
import unnamed.applyPrimaryTextStyle
import unnamed.applySecondaryTextStyle
import unnamed.hide
import unnamed.intDpToPixels
import unnamed.loadImageWithOptions
import unnamed.log
import unnamed.openUrl
import unnamed.resolveDimensionPixelSize
import unnamed.setBackgroundRes
import unnamed.setColorRes
import unnamed.setPaddingBottom
import unnamed.setPaddingEnd
import unnamed.setPaddingStart
import unnamed.setPaddingTop
import unnamed.setSingleLineMode
import unnamed.show

class WebViewActivityV3 : BaseActivity(), ToolbarHost  {

    /**
     * The app bar must be built before the content, because createAppBar assigns the lateinit
     * toolbarTitle field. Until then, a call to applyToolbarTitle would throw
     * UninitializedPropertyAccessException. Building the app bar first also places it before the
     * content among the root's children.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root = ViewFactories.coordinatorFactory(ActivityNavigator.wrapContextIfNeeded(this, 0))

        root.createAppBar()
        root.addContentAndButton()
        ActivityNavigator.addView(this, root)

    }

    /**
     * Reads the link and the button label, adds the WebFragment once, and adds the bottom button.
     * The button is visible only when both the link and the label are present.
     */
    private fun LinkedCoordinatorLayout.addContentAndButton() {
        val bundle = intent.extras
        val data = intent.data
        val buttonText = bundle?.getString(WebFragment.textDeeplinkKey)
        val urlFromData = data?.getQueryParameter("url")
        val fallbackDeeplink = bundle?.getString(WebFragment.deeplinkKey)

        val deeplink = urlFromData ?: fallbackDeeplink
        log("cek deplink = $deeplink")

        val content = ViewBuilders.frameContainerFactory(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(this), 0)).apply {
            // The fragment transactions below target R.id.containerId, so the container needs this
            // id.
            id = R.id.containerId

            // Tambahkan fragment
            if (supportFragmentManager.findFragmentByTag(WebFragment.className) != null) {
                // Fragment sudah dipulihkan dari state sebelumnya
            } else if (urlFromData.isNullOrEmpty()) {
                // When there is no "url" parameter, the fragment receives the intent extras
                // unchanged.
                supportFragmentManager.beginTransaction().apply {
                    add(
                        R.id.containerId,
                        WebFragment.newInstance(intent.extras),
                        WebFragment.className
                    )
                    commit()
                }
            } else {
                // Inside this apply block, title resolves to the activity's title, not to an
                // extra. The fragment's toolbar title and type are the fixed text "Notification
                // Detail".
                val titleText = title
                supportFragmentManager.beginTransaction().apply {
                    add(
                        R.id.containerId,
                        WebFragment.newInstance(
                            BundleBuilder.createBundle(
                                WebFragment.toolbarTitleKey to "Notification Detail",
                                WebFragment.typeKey to "Notification Detail",
                                WebFragment.titleKey to titleText,
                                WebFragment.linkKey to urlFromData,
                            )
                        ),
                        WebFragment.className
                    )
                    commit()
                }
            }

            // The container is added inside the apply block, after the transaction is scheduled.
            // Its layout params are set afterwards.
            ActivityNavigator.addView(this@addContentAndButton, this)
        }

        content.layoutParams = CoordinatorLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.matchParent)

        // Button deeplink (Floating/Bawah)
        val btn =  Button(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(this), 0)).apply{
            // The label may be null here. In that case the check at the end of this method hides
            // the button.
            text = buttonText
            applyCustomFont()
            // The listener keeps the link resolved above. Clicks pass through
            // ClickThrottleListener before onThrottledClick runs.
            setOnClickListener(DeeplinkClickListener(deeplink, this@WebViewActivityV3))
            typeface = ResourcesCompat.getFont(context, R.font.regular)
            setBackgroundRes(R.drawable.buttonBackground)
            setColorRes(R.color.background)
            setPaddingStart(context.intDpToPixels(10))
            setPaddingEnd(context.intDpToPixels(10))
            setPaddingTop(context.intDpToPixels(2))
            setPaddingBottom(context.intDpToPixels(2))
            isAllCaps = false
            // A zero minimum height lets the 2dp vertical padding and the text set the button
            // height, instead of the default button minimum.
            minHeight = context.intDpToPixels(0)
            includeFontPadding = false
            ActivityNavigator.addView(this@addContentAndButton, this)
        }

        // The button spans the width with 8dp margins on every side and sits at the bottom of the
        // coordinator, over the content.
        btn.layoutParams = CoordinatorLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent).apply {
            val margin = context.intDpToPixels(8)
            LayoutSizes.setAllMargins(this, margin)
            gravity = Gravity.BOTTOM
        }
        // isNullOrEmpty treats "" like null. A link "A" with an empty label therefore still hides
        // the button.
        if (!deeplink.isNullOrEmpty() && !buttonText.isNullOrEmpty()) {
            btn.show()
        } else {
            btn.hide()
        }
    }

    /**
     * Builds the following tree: AppBarLayout, then CollapsingToolbarLayout, then a vertical
     * header plus a pinned toolbar. It adds the app bar to the receiver and returns it.
     */
    private fun LinkedCoordinatorLayout.createAppBar(): AppBarLayout {
        val bundle = intent.extras
        val title = bundle?.getString(WebFragment.titleKey)
        val type = bundle?.getString(WebFragment.typeKey)
        val image = bundle?.getString(WebFragment.imageKey)

        return ViewFactories.appBarFactory(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(this), R.style.appBarTheme)).let {
            it.layoutParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent)

            // Clearing the outline provider and elevation removes the app bar shadow on API 21 and
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.outlineProvider = null
                it.elevation = 0f
            }

            val collapsingToolbar = ViewFactories.collapsingToolbarFactory(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(it), 0))
            collapsingToolbar.setContentScrimResource(R.color.scrim)
            // The collapsing layout's own expanded title is drawn transparent, so only the header
            // views show while expanded.
            collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT)

            val el = ViewBuilders.linearLayoutFactory(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(collapsingToolbar), 0)).apply {
                setBackgroundRes(R.color.background)
                orientation = LinearLayout.VERTICAL

                // This view shows the type extra, not the title. Each header view starts hidden
                // and is shown by a posted helper only when its value is present.
                val title1 = TextView(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(this), 0))
                title1.typeface = ResourcesCompat.getFont(title1.context, R.font.regular)
                title1.hide()
                title1.textSize = 17F
                title1.applyCustomFont()
                title1.setColorRes(R.color.text)
                title1.setPaddingTop(title1.context.intDpToPixels(16))
                title1.setPaddingEnd(title1.context.intDpToPixels(16))
                title1.setPaddingStart(title1.context.intDpToPixels(16))
                // post runs the update from the view's message queue, after the current build code
                // has finished.
                title1.post {
                    setTextIfPresent(type, title1)
                }
                ActivityNavigator.addView(this, title1)

                val desc1 = TextView(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(this), 0)).apply {
                    typeface = ResourcesCompat.getFont(context, R.font.regular)
                    hide()
                    textSize = 13f
                    applyPrimaryTextStyle()
                    setPaddingEnd(context.intDpToPixels(16))
                    setPaddingStart(context.intDpToPixels(16))
                    post {
                        setSubtitleIfPresent(title, this)
                    }

                    applyCustomFont()
                    // This overrides the 13f size set earlier, so the final text size is 16sp.
                    setTextSize(16F)
                }

                ActivityNavigator.addView(this, desc1)
                desc1.layoutParams = LinearLayout.LayoutParams(LayoutSizes.wrapContent, LayoutSizes.wrapContent).also {
                    it.topMargin = context.intDpToPixels(10)
                }

                val healthImage = WidgetFactories.imageViewFactory(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(this), 0))
                healthImage.hide()
                // The image stays hidden when the image extra is null or empty.
                healthImage.post {
                    loadImageIfPresent(
                        url = image,
                        imageView = healthImage
                    )
                }
                ActivityNavigator.addView(this, healthImage)
                healthImage.layoutParams = LinearLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent).also {
                    it.topMargin = context.intDpToPixels(8)
                }
            }

            ActivityNavigator.addView(collapsingToolbar, el)

            // The top margin equals the action bar height, so the header starts below the pinned
            // toolbar. A parallax multiplier of 0.3 moves the header at 30% of the scroll speed
            // while the layout collapses.
            val layoutParam = CollapsingToolbarLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent).apply {
                this.topMargin = collapsingToolbar.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)
                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
                parallaxMultiplier = 0.3f
            }

            el.layoutParams = layoutParam

            ViewFactoryHolder.toolbarFactory(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(collapsingToolbar), R.style.toolbarTheme)).apply {
                val container = ViewBuilders.relativeLayoutFactory(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(this), 0))

                WidgetFactories.textViewFactory(ActivityNavigator.wrapContextIfNeeded(ActivityNavigator.getContext(container), 0)).let {
                    // This is the only place where the lateinit field is assigned.
                    toolbarTitle = it
                    it.textSize = 18f
                    it.applySecondaryTextStyle()
                    it.applyCustomFont()
                    it.setSingleLineMode(true)
                    it.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    it.ellipsize = TextUtils.TruncateAt.END
                    it.setPaddingStart(it.context.intDpToPixels(8))
                    ActivityNavigator.addView(container, it)
                    // The title is aligned to the left of the container and fills its height, so
                    // the CENTER_VERTICAL gravity centers the text within the toolbar.
                    it.layoutParams = RelativeLayout.LayoutParams(LayoutSizes.wrapContent, LayoutSizes.matchParent).also {
                        it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                }

                ActivityNavigator.addView(this, container)
                container.layoutParams = Toolbar.LayoutParams(LayoutSizes.matchParent, LayoutSizes.matchParent)

                ToolbarStyler.applyNavigationIcon(this, R.drawable.navigationIcon)
                // Tapping the navigation icon routes to onNavigationClick, which calls
                // onBackPressed.
                setNavigationOnClickListener(::onNavigationClick)
            }.also {
                ActivityNavigator.addView(collapsingToolbar, it)
                // The toolbar is one action bar tall and pinned, so it stays visible while the
                // header collapses away beneath it.
                it.layoutParams = CollapsingToolbarLayout.LayoutParams(LayoutSizes.matchParent, collapsingToolbar.context.resolveDimensionPixelSize(android.R.attr.actionBarSize)).apply {
                    this.collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                }
            }

            ActivityNavigator.addView(it, collapsingToolbar)
            collapsingToolbar.layoutParams = AppBarLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent).apply {
                // The collapsing layout scrolls off with the content until only its minimum height
                // remains. When scrolling stops partway, it snaps fully open or fully collapsed.
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            }

            // Here the receiver is the coordinator root.
            ActivityNavigator.addView(this, it)
            it
        }
    }

    /**
     * The view argument is ignored; it exists only so the method fits the click-listener
     * reference.
     */
    fun onNavigationClick(view: View?) {
        onBackPressed()
    }

    private lateinit var toolbarTitle: TextView

    override fun applyToolbarTitle(title: String) {
        toolbarTitle.text = title
    }

    /**
     * Required by ToolbarHost; state changes are ignored here.
     */
    override fun onStateChanged(state: Int) {
    }

    /**
     * Holds a reference to the activity so the click can call openUrl on it. A null link makes the
     * click do nothing.
     */
    private class DeeplinkClickListener(
        private val link: String?,
        private val activity: WebViewActivityV3
    ) : ClickThrottleListener() {
        override fun onThrottledClick(v: View) {
            link?.let {
                activity.openUrl(it)
            }
        }
    }
    companion object {

        /**
         * Only null is treated as absent, so an empty string still shows the view, with no text.
         */
        fun setTextIfPresent(text: String?, title1: TextView) {
            text?.let {
                title1.show()
                title1.text = it
            }
        }

        fun setSubtitleIfPresent(title: String?, desc1: TextView) {
            title?.let {
                desc1.show()
                desc1.text =it
            }
        }

        /**
         * Unlike the text helpers, this one treats an empty URL as absent and keeps the image
         * hidden.
         */
        fun loadImageIfPresent(url: String?, imageView: ImageView) {
            if (!url.isNullOrEmpty()) {
                imageView.show()
                imageView.loadImageWithOptions(
                    imageUrl = url,
                )
            }
        }
    }

}
