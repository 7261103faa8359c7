package unnamed

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Always returns 0, whatever the layout's state.
 */
fun ConstraintLayout.emptyLayoutValue() = 0

/** The id that ties a constraint to the parent ConstraintLayout. */
val ConstraintLayout.LayoutParams.parentId: Int
    get() = ConstraintLayout.LayoutParams.PARENT_ID
