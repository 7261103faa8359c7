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

    /* The design layouts the web screens build their app bar with, each fresh for the (themed) context. */
    val coordinatorFactory: (Context) -> LinkedCoordinatorLayout = CoordinatorLayoutFactory
    val appBarFactory: (Context) -> AppBarView = AppBarFactory
    val collapsingToolbarFactory: (Context) -> CollapsingToolbarView = CollapsingToolbarFactory
    val textViewFactory: (Context) -> android.widget.TextView = { ctx: Context -> android.widget.TextView(ctx) }
    val viewFactory: (Context) -> ContextView = { ctx: Context -> ContextView(ctx) }
}

/** The plain view of a context. */
typealias ContextView = android.view.View
