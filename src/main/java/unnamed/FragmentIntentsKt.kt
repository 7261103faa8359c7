package unnamed

import androidx.fragment.app.Fragment

/**
 * Fragment extension functions for NavigationUtils.
 *
 * They pass requireActivity() to NavigationUtils.
 */

// URL Actions
fun Fragment.openUrl(url: String, requireToken: Boolean = false): Boolean {
    // These throw IllegalStateException when the fragment is not attached, because
    // requireActivity() then has no activity.
    return NavigationUtils.openUrl(requireActivity(), url, requireToken)
}

@JvmName("openUrlFrom")
fun openUrl(fragment: Fragment, url: String, requireToken: Boolean = false): Boolean = fragment.openUrl(url, requireToken)

// Phone Actions  
fun Fragment.dialNumber(number: String): Boolean {
    return NavigationUtils.dialNumber(requireActivity(), number)
}

fun Fragment.shareText(text: String, subject: String = ""): Boolean {
    return NavigationUtils.shareText(requireActivity(), text, subject)
}
