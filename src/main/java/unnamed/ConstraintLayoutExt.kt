package unnamed

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Always returns 0, whatever the layout's state.
 */
fun ConstraintLayout.emptyLayoutValue() = 0
