package unnamed

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/* Calls the car and vehicle screens make under their own names. */

/** The view model of the activity that hosts the fragment (shared by the screens it hosts), made by Koin. */
inline fun <reified T : ViewModel> Fragment.dashboardViewModels(): Lazy<T> = sharedViewModel()

/** An intent for [clazz] with [params] as extras. */
fun <T> Context.createIntent(clazz: Class<out T>, vararg params: Pair<String, Any?>): Intent =
    ActivityNavigator.createIntent(this, clazz, params)

/** The same intent under the name the vehicle list uses. */
fun <T> Context.createIntentActivity(clazz: Class<out T>, vararg params: Pair<String, Any?>): Intent =
    ActivityNavigator.createIntent(this, clazz, params)

/** A message (a result or a failure) shown in the screen's message dialog. */
fun DialogFragmentType.showError(message: String?) = showMessageDialog(message)

fun DialogFragmentType.dismissLoading() = hideLoading()

/** Sets the host's toolbar title (see [setToolbarTitle]). */
fun Fragment.setTitle(title: String, show: Boolean) = setToolbarTitle(title, show)

/** Analytics set-up of a screen: the analytics services are stand-ins that need none. */
@Suppress("UNUSED_PARAMETER")
fun Fragment.initAnalytics(context: Context) {}

fun android.view.View.setBackgroundColorRes(colorRes: Int) = ViewUtils.setBackgroundColorRes(this, colorRes)
