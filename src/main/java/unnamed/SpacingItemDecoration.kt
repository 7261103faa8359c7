/*
 * Sets item offsets by adapter position: position 0 gets only a left start margin, position
 * lastPosition only a right end margin, and every other position gets spacing on all four sides.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val startMargin: Int = 53.dpToPx,
    private val spacing: Int = 0,
    private val endMargin: Int = 8.dpToPx,
    private val lastPosition: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Branches are tried in order, so with lastPosition 0 the first item gets no end margin.
        when (parent.getChildAdapterPosition(view)) {
            0 -> {
                outRect.left = startMargin
            }

            lastPosition -> {
                outRect.right = endMargin
            }

            else -> {
                outRect.run {
                    left = spacing
                    right = spacing
                    bottom = spacing
                    top = spacing
                }
            }
        }
    }
}
