/*
 * Lets fragments open deep links and URLs, dial numbers and share text through one object.
 */
package unnamed

import androidx.fragment.app.Fragment

/** NavigationUtils for fragments: each call goes through the fragment's activity. */
object NavigationHelper {

    fun openUrl(context: Fragment, url: String, withAnimation: Boolean = false): Boolean = context.openUrl(url, withAnimation)

    /**
     * clearTask is false, so the screens opened so far stay in the back stack.
     */
    fun openDeepLink(fragment: Fragment, url: String): Boolean = fragment.requireActivity().openDeepLink(url, false)

    fun dialNumber(fragment: Fragment, number: String): Boolean = fragment.dialNumber(number)

    fun shareText(funRef: Fragment, shareText: String, subject: String = ""): Boolean = funRef.shareText(shareText, subject)
}
