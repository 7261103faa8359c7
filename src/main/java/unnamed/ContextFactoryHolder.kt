/*
 * Exposes one shared lambda that builds a BaseConstraintLayout for a Context.
 */
package unnamed

import android.content.Context

object ContextFactoryHolder {
    val factory: (Context) -> BaseConstraintLayout = { ctx -> BaseConstraintLayout(ctx) }
}
