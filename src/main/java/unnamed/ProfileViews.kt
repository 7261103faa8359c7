package unnamed

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoContext

// Helpers of the profile tab's code-built layout.

/** Builds a fragment's view in the Anko DSL; the result's view is the root. */
object UiBuilder {
    fun create(fragment: Fragment, init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> =
        AnkoContext.create(fragment.requireContext(), fragment).apply(init)
}

fun ImageView.setImageResCompat(resId: Int) = setImageResource(resId)

fun View.setBackgroundResCompat(resId: Int) = setBackgroundResource(resId)

fun View.setBackgroundColorResCompat(colorRes: Int) = setBackgroundColor(ContextCompat.getColor(context, colorRes))

/** Opens the deep link for a result delivered to [requestCode]. */
fun Activity.openDeeplinkForResult(url: String, requestCode: Int): Boolean = openDeepLink(url, requestCode)

/** Opens the deep link from a fragment; with [clearTask] the screens open so far are closed. */
fun Fragment.openDeeplink(url: String, clearTask: Boolean = false): Boolean = requireContext().openDeepLink(url, clearTask)

/** Sets the host's toolbar title from a string resource. */
fun Fragment.setToolbarTitle(titleRes: Int, show: Boolean = true) = setToolbarTitle(getString(titleRes), show)
