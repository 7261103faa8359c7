/*
 * Feeds a ViewPager2 one page per slide entry: the page count is the list size and each page is a
 * SlidingInformationFragment given a bundle holding that position's entry under data_slider.
 */
package unnamed

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import id.co.sellara.mitsubishimotors.features.login.model.SlidingInformationModel

class SlidingPagerAdapter(
    fragmentActivity: FragmentActivity,
    data : List<SlidingInformationModel.Data>
): FragmentStateAdapter(fragmentActivity)  {

    private val slidesList = data

    override fun getItemCount(): Int = slidesList.size

    override fun createFragment(position: Int): Fragment {
        val bundle = bundleOf("data_slider" to slidesList[position])
        return SlidingInformationFragment.newInstance(bundle)
    }
}
