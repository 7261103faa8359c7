/*
 * A ViewPager that ignores touch, so swipes never change the page and paging must come from code.
 */
package id.co.sellara.mitsubishimotors.weblink.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSwipeViewPager(
        context: Context,
        attrs: AttributeSet
) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets gestures pass through to the child views.
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
