package unnamed

import android.content.Context
import androidx.viewpager.widget.ViewPager

/** Anko's support-v4 ViewPager factory: makes the pager from the (wrapped) parent context. */
object ViewPagerFactories {
    val viewPager: (Context) -> ViewPager = ::ViewPager

    fun getViewPagerFactory(): (Context) -> ViewPager = viewPager
}
