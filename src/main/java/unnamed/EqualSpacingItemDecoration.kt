/*
 * RecyclerView decoration that pads every item by the same horizontal and vertical spacing on each
 * side.
 */
package unnamed

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EqualSpacingItemDecoration(
    private val horizontalSpacing: Int = 0,
    private val verticalSpacing: Int = 0,
    private val includeEdge: Boolean = true
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (includeEdge) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = horizontalSpacing
            } else {
                outRect.left = horizontalSpacing
            }
        } else {
            outRect.left = horizontalSpacing
        }
        // Each side gets the full spacing, so neighbours end up twice apart: horizontalSpacing 8
        // gives 16 between items and 8 at the ends.
        outRect.right = horizontalSpacing
        outRect.top = verticalSpacing
        outRect.bottom = verticalSpacing
    }
}
