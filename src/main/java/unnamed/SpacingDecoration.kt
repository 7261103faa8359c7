/*
 * Adds gaps around RecyclerView items: the item at adapter position 0 gets only a bottom gap of
 * firstItemBottom, and every other item gets itemSpacing on all four sides.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration(
    private val firstItemBottom: Int = Defaults.dpToPx(8),
    private val itemSpacing: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // A view being removed can report NO_POSITION, which is -1, and takes the else branch.
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) {
            outRect.bottom = firstItemBottom
        } else {
            val space = itemSpacing
            outRect.left = space
            outRect.right = space
            outRect.bottom = space
            outRect.top = space
        }
    }
}
