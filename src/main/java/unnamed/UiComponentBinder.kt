package unnamed

import android.app.Activity
import org.jetbrains.anko.AnkoContext

/** Makes a [UiComponent]'s view the content of the activity that owns it. */
object UiComponentBinder {
    fun <T : Activity> bind(component: UiComponent<T>, owner: T) {
        component.createView(AnkoContext.create(owner, owner, setContentView = true))
    }
}
