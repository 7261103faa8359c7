package unnamed

import android.app.Activity
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.setContentView

/** Makes a code-built screen (an Anko component or a [UiComponent]) the content view of the activity that owns it. */
object ComponentBinder {
    fun <T : Activity> bind(component: AnkoComponent<T>, owner: T) {
        component.setContentView(owner)
    }

    fun <T : Activity> bind(component: UiComponent<T>, owner: T) = UiComponentBinder.bind(component, owner)
}
