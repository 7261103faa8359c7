/*
 * Declares a contract for building a View from a Scope<T>.
 */
package unnamed

import android.view.View

interface UiComponent<T> {
    fun createView(scope: Scope<T>): View
}
