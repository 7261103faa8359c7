package unnamed

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout

/** Anko's constraint-layout view factory: makes the layout from the (wrapped) parent context. */
object ConstraintLayoutFactories {
    val constraintLayout: (Context) -> ConstraintLayout = ::ConstraintLayout

    fun getConstraintLayoutFactory(): (Context) -> ConstraintLayout = constraintLayout
}
