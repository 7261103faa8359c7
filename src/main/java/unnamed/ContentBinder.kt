package unnamed

import android.app.Activity
import android.view.View
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.setContentView

/** Sets an Anko component's view tree as the activity's content. */
object ContentBinder {
    fun <T : Activity> bind(ui: AnkoComponent<T>, activity: T): View = ui.setContentView(activity)
}
