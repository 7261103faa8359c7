/*
 * Adds a gap after each list item except the last. The gap goes at the bottom or on the right,
 * depending on the layout orientation.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [space] pixels after every item of a list but the last. */
class SpaceBetweenItemsDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter, last is -1, so no position passes the check below.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // A view whose adapter position is unknown gets no offset.
        if (position != RecyclerView.NO_POSITION && position < last) {
            // Anything other than a vertical LinearLayoutManager gets the gap on the right. That
            // includes a missing layout manager.
            if ((parent.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.orientation == RecyclerView.VERTICAL) {
                outRect.bottom = space
            } else {
                outRect.right = space
            }
        }
    }
}
