package unnamed

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Open so it can be subclassed. It adds nothing over CoordinatorLayout.
 */
open class LinkedCoordinatorLayout(ctx: Context) : CoordinatorLayout(ctx)
