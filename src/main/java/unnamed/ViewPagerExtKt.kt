/*
 * Registers a ViewPager page-change listener that passes each newly selected page position to
 * action and ignores scroll events.
 */
package unnamed

import androidx.viewpager.widget.ViewPager

fun ViewPager.addPageSelectedListener(action: (Int) -> Unit) {
    this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            action(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}

    })
}
