package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls [listener] with the list, the adapter position and the row view when a row is tapped.
 * Rows get the click listener as they are attached, so rows bound later are covered too.
 */
fun RecyclerView.onItemClick(listener: (RecyclerView, Int, View) -> Unit) {
    val recyclerView = this
    addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            view.setOnClickListener {
                val position = recyclerView.getChildAdapterPosition(view)
                if (position != RecyclerView.NO_POSITION) listener(recyclerView, position, view)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            view.setOnClickListener(null)
        }
    })
}

/** The same row click under the name the FAQ list uses. */
fun RecyclerView.setOnItemClickListener(listener: (RecyclerView, Int, View) -> Unit) = onItemClick(listener)

/** The same row click under the name the car screens' dealer list uses. */
fun RecyclerView.addOnItemClickListener(listener: (RecyclerView, Int, View) -> Unit) = onItemClick(listener)
