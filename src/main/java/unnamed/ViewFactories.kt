package unnamed

import android.content.Context

/**
 * A factory for [ContextView]
 */
object ViewFactories {
    /**
     * Each call builds a new ContextView for the Context passed in.
     */
    val contextFactory = { ctx: Context -> ContextView(ctx) }
}
