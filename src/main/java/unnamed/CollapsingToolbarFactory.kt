/*
 * Singleton function object that returns a fresh CollapsingToolbarView for every Context it
 * receives.
 */
package unnamed

import android.content.Context

object CollapsingToolbarFactory : (Context) -> CollapsingToolbarView {
    override fun invoke(ctx: Context): CollapsingToolbarView = CollapsingToolbarView(ctx)
}
