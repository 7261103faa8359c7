/*
 * Builds a screen in code: a coordinator layout holding an app bar (a toolbar with a left-aligned
 * title, a back icon and a divider) above a fragment container. It then fills the container based
 * on the launching intent. onCreate must run setupLayout before showFragment, because createAppBar
 * assigns titleBar and createFragmentContainer gives the container the id the transaction targets.
 * A fragment is added only when the intent carries "navigateToPromo"; it is a PromoDetailFragment
 * built from the "data" parcelable. Activity results are passed on to whatever fragment currently
 * sits in the container.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import unnamed.BaseActivity
import unnamed.LinkedCoordinatorLayout
import unnamed.PromoDetailFragment
import unnamed.ViewBuilders
import unnamed.DesignViewGroupFactories
import unnamed.SdkViewFactories
import unnamed.ViewFactoryHolder
import unnamed.ViewUtils
import unnamed.applyTitleAppearance
import unnamed.applyTitleStyle
import unnamed.backgroundColorResource
import unnamed.dimen
import unnamed.dimenAttr

class HomeContainerActivity : BaseActivity() {
    /**
     * Assigned only inside createAppBar; reading it before setupLayout runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleBar: TextView

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout()
        showFragment()
    }

    fun setupLayout() {
        // createAppBar runs before createFragmentContainer, so the app bar becomes the root's
        // first child; the root is attached to the activity only after both children are added.
        DesignViewGroupFactories.coordinatorLayoutFactory(ViewUtils.wrapContext(this, 0)).also { root ->
            root.createAppBar()
            root.createFragmentContainer()
            ViewUtils.addToActivity(this, root)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showFragment() {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        // Without this extra an empty transaction is committed, and the title stays blank.
        if (intent.hasExtra("navigateToPromo")) {
            titleBar.text = "Promo Detail"
            // When "navigateToPromo" is present, the "data" extra must also be a BannerModel.Data
            // parcelable; if it is absent, the !! throws NullPointerException.
            transaction.replace(
                R.id.fragmentContainer,
                PromoDetailFragment.newInstance(
                    banner = intent.extras?.getParcelable<BannerModel.Data>("data")!!,
                    id = null
                ),
                PromoDetailFragment.getTag()
            )
        }

        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results delivered to the activity are handed to the fragment in the container; when the
        // container is empty, the safe call skips forwarding.
        supportFragmentManager.findFragmentById(
            R.id.fragmentContainer
        )?.onActivityResult(requestCode, resultCode, data)
    }

    fun LinkedCoordinatorLayout.createFragmentContainer(): FrameLayout {
        val container = ViewBuilders.frameContainerFactory(ViewUtils.wrapContext(ViewUtils.contextOf(this), 0))
        container.id = R.id.fragmentContainer
        ViewUtils.addToParent(this, container)
        // ScrollingViewBehavior lets the coordinator layout place the container below the app bar.
        container.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
        return container
    }

    fun LinkedCoordinatorLayout.createAppBar(): AppBarLayout {
        val appBar = DesignViewGroupFactories.appBarFactory(ViewUtils.wrapContext(ViewUtils.contextOf(this), R.style.appBarTheme))
        appBar.layoutParams = AppBarLayout.LayoutParams(
            matchParent,
            wrapContent
        )

        // outlineProvider and elevation are available from API 21; clearing both removes the app
        // bar shadow, which leaves the divider as the only separator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.outlineProvider = null
            appBar.elevation = 0f
        }

        val toolbar = ViewFactoryHolder.viewFactory(ViewUtils.wrapContext(ViewUtils.contextOf(appBar), R.style.toolbarTheme))
        val titleContainer = ViewBuilders.relativeLayoutFactory(ViewUtils.wrapContext(ViewUtils.contextOf(toolbar), 0))

        // Title text, aligned to the parent's left edge
        val titleView = SdkViewFactories.textViewFactory(ViewUtils.wrapContext(ViewUtils.contextOf(titleContainer), 0))
        titleView.textSize = 18f
        titleView.applyTitleStyle()
        titleView.applyTitleAppearance()
        titleView.gravity = Gravity.CENTER
        ViewUtils.addToParent(titleContainer, titleView)
        titleView.layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        // Kept so that showFragment can set the screen title once the layout exists.
        titleBar = titleView

        ViewUtils.addToParent(toolbar, titleContainer)
        titleContainer.layoutParams = Toolbar.LayoutParams(matchParent, matchParent)
        toolbar.navigationIconResource = R.drawable.icBack
        // The back icon takes the same path as the system back key.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        ViewUtils.addToParent(appBar, toolbar)
        // The toolbar height comes from the theme's actionBarSize attribute, resolved on the app
        // bar's context.
        toolbar.layoutParams = AppBarLayout.LayoutParams(
            matchParent,
            appBar.context.dimenAttr(android.R.attr.actionBarSize)
        ).apply {
            scrollFlags = 4
        }

        // Colored line below the toolbar
        val divider = SdkViewFactories.viewFactory(ViewUtils.wrapContext(ViewUtils.contextOf(appBar), 0))
        divider.backgroundColorResource = R.drawable.divider
        ViewUtils.addToParent(appBar, divider)
        // The divider spans the full width, and its height comes from the dividerHeight dimension.
        divider.layoutParams = AppBarLayout.LayoutParams(
            matchParent,
            appBar.context.dimen(R.dimen.dividerHeight)
        )

        ViewUtils.addToParent(this, appBar)
        return appBar
    }
}
