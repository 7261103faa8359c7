/*
 * Holds a Context-to-ContextToolbar factory; toolbarFactory returns this same lambda.
 */
package unnamed

import android.content.Context

object ViewFactoryHolder {

    val viewFactory: (Context) -> ContextToolbar = {
            ctx -> ContextToolbar(ctx)
    }

    val toolbarFactory: (Context) -> ContextToolbar get() = viewFactory
}
