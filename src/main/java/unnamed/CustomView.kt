/*
 * Builds a view tree with the Anko DSL and sets it as the dialog's custom view.
 */
package unnamed

import android.view.ViewManager
import org.jetbrains.anko.UI

inline fun DialogBuilder<*>.setCustomViewDsl(dsl: ViewManager.() -> Unit) =
    setCustomView(ctx.UI {
        dsl()
    }.view)
