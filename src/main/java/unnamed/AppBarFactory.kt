/*
 * Singleton function object that builds a new AppBarView for each Context passed in.
 */
package unnamed

import android.content.Context

object AppBarFactory : (Context) -> AppBarView {
    override fun invoke(ctx: Context): AppBarView = AppBarView(ctx)
}
