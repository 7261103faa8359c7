/*
 * Returns the ModuleHost held by a ResultProvider receiver, else the one from GlobalModuleContext.
 */
package unnamed

import android.content.ComponentCallbacks

fun ComponentCallbacks.getKoin(): ModuleHost {
    return if (this is ResultProvider) {
        this.result
    } else {
        GlobalModuleContext.get()
    }
}
