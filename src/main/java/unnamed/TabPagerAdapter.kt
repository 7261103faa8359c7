/*
 * Supplies a fixed number of pager pages from a factory that returns each page's fragment and
 * title. Only the current page's fragment is resumed.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabPagerAdapter(private var count: Int, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Must be set through setPageFactory before the pager asks for a page or a title; otherwise
     * lateinit access throws.
     */
    private lateinit var itemFactory: (Int) -> Pair<Fragment, CharSequence?>

    override fun getCount() = count

    override fun getItem(position: Int): Fragment {
        val item = itemFactory.invoke(position)
        return item.first
    }

    /**
     * Calls the factory again, so reading a title also creates a fragment that is then dropped.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        val item = itemFactory.invoke(position)
        return item.second
    }

    fun setPageFactory(pageFactory: (Int) -> Pair<Fragment, CharSequence?>) {
        this.itemFactory = pageFactory
    }
}
