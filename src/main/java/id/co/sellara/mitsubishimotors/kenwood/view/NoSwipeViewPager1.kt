/*
 * ViewPager that never intercepts or consumes touches, so users cannot swipe between pages; page
 * changes must come from code.
 */
package id.co.sellara.mitsubishimotors.kenwood.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoSwipeViewPager1(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
