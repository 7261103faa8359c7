/*
 * Tints an ImageButton's background while it is pressed and clears the tint on release or cancel,
 * then passes the event to the view's own onTouchEvent so normal click handling still runs.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton

class ButtonTouchFeedbackListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // The cast throws unless the listener is attached to a non-null ImageButton.
                val button = v as ImageButton
                // Darken the button while it is pressed
                button.background.setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP)
                button.invalidate()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val button = v as ImageButton
                button.background.clearColorFilter()
                button.invalidate()
            }
        }
        return v?.onTouchEvent(event) ?: true
    }
}
