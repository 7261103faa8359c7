package unnamed

import android.view.ViewManager

/**
 * Builds the dialog's custom view by running the DSL block in the builder's context.
 */
inline fun AlertBuilder<*>.setCustomViewDsl(dsl: ViewManager.() -> Unit) =
    setCustomView(ctx.UI {
        dsl()
    }.view)
