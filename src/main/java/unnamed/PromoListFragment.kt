/*
 * Builds a promo list screen in code: a ConstraintLayout with a hidden TabLayout above a ViewPager
 * whose single page is a BrandPromoFragment. onViewCreated reports the screen for tracking,
 * onResume sets the host toolbar, and onDestroyView empties the view cache.
 */
package unnamed

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout

class PromoListFragment : BaseFragment() {

    /**
     * Views kept by id; emptied through clearViewCache when the view is destroyed.
     */
    @JvmField
    val viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
        val tag: String = SpecialPromoDetailFragment::class.java.name
        fun newInstance(): BaseFragment = PromoListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ui = UiBuilder.build(this) {
            val root = ConstraintLayoutFactories.constraintLayout.invoke(
                UiInternals.wrapContextIfNeeded(UiInternals.getContext(this), 0))
            ViewUtils.applyStyle(root, R.color.surface)

            val tabLayout = TabLayout(
                UiInternals.wrapContextIfNeeded(UiInternals.getContext(root), R.style.tabTheme))
            tabLayout.id = R.id.tabLayout
            ViewUtils.applyStyle(tabLayout, R.color.tabIndicator)
            // States are matched in order: selected tabs get tabSelected, and the empty state
            // array catches every other tab with darker gray.
            tabLayout.setTabTextColors(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(ContextCompat.getColor(tabLayout.context, R.color.tabSelected),
                    ContextCompat.getColor(tabLayout.context, android.R.color.darker_gray))
            ))
            UiInternals.addView(root, tabLayout)
            tabLayout.layoutParams = ConstraintLayout.LayoutParams(
                LayoutSizes.matchParent, LayoutSizes.wrapContent)
            // Kept in the layout but GONE, so the pager constrained below it starts at the top.
            tabLayout.visibility = View.GONE

            val viewPager = ViewPagerFactories.viewPager.invoke(
                UiInternals.wrapContextIfNeeded(UiInternals.getContext(root), 0))
            viewPager.id = R.id.viewPager

            // Titles and fragments are parallel lists paired by index in the page factory, so both
            // must stay the same length as the adapter count.
            val list = listOf("Promo Northwind")
            val tabFragment = listOf<BaseFragment>(
                BrandPromoFragment.newInstance())

            if (viewPager.adapter == null) {
                viewPager.adapter = TabPagerAdapter(list.size, childFragmentManager).apply {
                    setPageFactory {
                        tabFragment[it] to list[it]
                    }
                }
            }

            // Runs after the adapter is set, so tabs are built from the pager's pages.
            tabLayout.setupWithViewPager(viewPager)
            UiInternals.addView(root, viewPager)

            // Pager fills the space below the tab bar
            viewPager.layoutParams = ConstraintLayout.LayoutParams(
                LayoutSizes.matchParent,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            ).apply {
                topToBottom = tabLayout.id
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // Applies the constraint fields set above to the params.
                validate()
            }
            UiInternals.addView(this, root)
        }.view()

        return ui
    }

    override fun onResume() {
        super.onResume()
        if (activity is ToolbarHost) (activity as ToolbarHost).setToolbar(ToolbarConfig.promoList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("page_specialpromo_list")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views once their view tree is gone.
        clearViewCache()
    }
}
