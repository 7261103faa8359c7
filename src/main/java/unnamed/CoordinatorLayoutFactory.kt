/*
 * Singleton function object that constructs a new LinkedCoordinatorLayout per Context.
 */
package unnamed

import android.content.Context

object CoordinatorLayoutFactory : (Context) -> LinkedCoordinatorLayout {
    override fun invoke(ctx: Context): LinkedCoordinatorLayout = LinkedCoordinatorLayout(ctx)
}
