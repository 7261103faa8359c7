package unnamed

import androidx.fragment.app.Fragment

/** NavigationUtils for fragments: each call goes through the fragment's activity. */
object NavigationHelper {

    fun openUrl(fragment: Fragment, url: String, requireToken: Boolean = false): Boolean = fragment.openUrl(url, requireToken)

    fun openDeepLink(fragment: Fragment, url: String): Boolean = fragment.requireActivity().openDeepLink(url, false)

    fun dialNumber(fragment: Fragment, number: String): Boolean = fragment.dialNumber(number)

    fun shareText(funRef: Fragment, shareText: String, subject: String = ""): Boolean = funRef.shareText(shareText, subject)
}
