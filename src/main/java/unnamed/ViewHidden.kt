package unnamed

import android.view.View

/** The view no longer shows or takes space (the same as [gone]). */
fun View.hidden() = gone()
