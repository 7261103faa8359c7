package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/* Deep links, from any context. */

/**
 * Opens the screen that takes the deep link from any context; with [clearTask] the screens open so far are closed.
 */
fun Context.openDeepLink(url: String, clearTask: Boolean = false): Boolean {
    val intent = deepLinkIntent(this, url)
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    return try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}

@JvmName("openDeepLinkOf")
fun openDeepLink(context: Context, url: String): Boolean = context.openDeepLink(url, false)

fun openDeeplink(context: Context, url: String): Boolean = context.openDeepLink(url, false)

fun navigateUrlTo(context: Context, url: String): Boolean = context.openDeepLink(url, false)

fun Context.openUrl(url: String, requireToken: Boolean = false): Boolean = NavigationUtils.openUrl(this, url, requireToken)


/** A VIEW intent for the URL, kept inside this app when one of its screens takes it. */
fun deepLinkIntent(context: Context, url: String): Intent {
    val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
    val own = Intent(intent).setPackage(context.packageName)
    return if (context.packageManager.resolveActivity(own, 0) != null) own else intent
}

/**
 * Opens deep links (sellara://HOST, motorapp://HOST, ...) and web links through the manifest's intent filters, dials
 * numbers and shares text. Each call returns false when nothing can take it.
 */
object NavigationUtils {

    /** Opens the link; with [finishAfterNav] the calling activity closes. */
    fun openDeepLink(activity: Activity, url: String, finishAfterNav: Boolean = false): Boolean {
        val opened = activity.openDeepLink(url, false)
        if (finishAfterNav) activity.finish()
        return opened
    }

    fun openDeeplink(context: Context, url: String, clearTask: Boolean = false): Boolean = context.openDeepLink(url, clearTask)

    fun handleDeepLink(context: Context, url: String, clearTask: Boolean = false): Boolean = context.openDeepLink(url, clearTask)

    fun navigate(activity: Activity, url: String, finishAfterNav: Boolean = false): Boolean =
        openDeepLink(activity, url, finishAfterNav)

    fun navigateTo(activity: Activity, url: String): Boolean = activity.openDeepLink(url, false)

    /** Opens the link; one that [requireToken] opens sign-in instead while no one is signed in. */
    fun openUrl(context: Context, url: String, requireToken: Boolean = false): Boolean {
        val target = if (requireToken && CachePrefs.getSessionToken().isNullOrEmpty()) BaseActivity.LOGIN_DEEP_LINK else url
        return context.openDeepLink(target, false)
    }

    fun dialNumber(context: Context, number: String): Boolean =
        start(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))

    fun callPhone(context: Context, number: String): Boolean =
        start(context, Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))

    fun shareText(context: Context, text: String, subject: String = ""): Boolean {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        return start(context, Intent.createChooser(send, subject))
    }

    private fun start(context: Context, intent: Intent): Boolean {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}

/* Deep-link navigation as the screens call it: `navigate("sellara://login", closeCurrent = true)`. */

fun Activity.navigate(url: String, closeCurrent: Boolean = false): Boolean = NavigationUtils.navigate(this, url, closeCurrent)

fun Activity.openUrl(url: String, requireToken: Boolean = false): Boolean = NavigationUtils.openUrl(this, url, requireToken)

@JvmName("navigateOf")
fun navigate(activity: Activity, url: String, closeCurrent: Boolean = false): Boolean = NavigationUtils.navigate(activity, url, closeCurrent)

fun androidx.fragment.app.Fragment.navigate(url: String, closeCurrent: Boolean = false): Boolean =
    requireActivity().navigate(url, closeCurrent)

fun androidx.fragment.app.Fragment.navigateTo(url: String, closeCurrent: Boolean = false): Boolean = navigate(url, closeCurrent)
