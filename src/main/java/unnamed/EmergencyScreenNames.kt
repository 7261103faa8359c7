package unnamed

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import androidx.fragment.app.Fragment
import java.util.WeakHashMap

/*
 * The names the Bengkel Siaga (roadside emergency) screens and the USB-accessory booking screens call, joined to the
 * classes and helpers that do the work under other names.
 */

/** The emergency request form the Bengkel Siaga container shows (`BsEmergencyFormFragment`). */
typealias EmergencyFormFragment = BsEmergencyFormFragment

/** The container built by code ([BengkelSiagaUi]) made the activity's content view. */
typealias ObserverBinder = UiComponentBinder

/** The coordinator layout of the code-built screens. */
typealias DslCoordinatorLayout = LinkedCoordinatorLayout

/** The app icon the Bengkel Siaga dialogs show. */
object AppIcons {
    val DEFAULT = R.mipmap.ic_launcher
}

/** The cancel-booking screen's extra keys (the cancel form's argument keys). */
object CancelExtras {
    val typeExtraKey: String get() = CancelBookingFragment.ARG_TYPE
    val idExtraKey: String get() = CancelBookingFragment.ARG_ID
}

/** `navigateToDeepLink(url)`: opens the app link as [openDeepLink] does. */
fun Context.navigateToDeepLink(url: String): Boolean = openDeepLink(url, false)

/* The permission flow's handlers under their setter names. */
fun PermissionCallbacks.setOnFinish(block: () -> Unit) { onFinish = block }
fun PermissionCallbacks.setOnCancel(block: () -> Unit) { onCancel = block }
fun PermissionCallbacks.setOnRequest(block: (RetryRequest) -> Unit) { onRequest = block }
fun PermissionCallbacks.setOnGranted(block: (List<String>) -> Unit) { onGranted = block }

/** Asks again for the permissions the user refused once. */
fun RetryRequest.retry() = proceed()

/** `setOnDismissListener { }` on the alert: runs on every dismissal. */
fun AlertBuilder<*>.setOnDismissListener(handler: (DialogInterface) -> Unit) =
    (this as? AndroidAlertBuilder)?.onDismissed(handler) ?: onCancelled(handler)

/** A required field: shows [emptyMsg] on it when it is empty. */
fun EditText.checkValidation(emptyMsg: String): Boolean = validateNotEmpty(emptyMsg)

/** The submit waits for a location fix: the loading state shows from the tap on. */
fun BengkelSiagaViewModel.startSubmit() = showLoading()

/** The screen's page view, tracked as [trackScreen] does. */
fun Fragment.screenTracking(screenName: String) = trackScreen(screenName)

/** The page view of a screen, tracked as [trackScreen] does. */
fun Fragment.addPage(screenName: String) = trackScreen(screenName)

/** Google Analytics is not part of this build (an analytics service): the call only logs. */
fun initGoogleAnalytics(context: Context) = Logger2.log("analytics: ${context.packageName}")

/** The signed-in user's session token, as the requests send it. */
fun getAuthToken(context: Context): String? = UserSession.getSessionToken()

private val progressDialogs = WeakHashMap<Fragment, ProgressDialog>()

/** A spinner over the screen while something loads; [hideProgress] takes it down. */
fun Fragment.showProgress() {
    val dialog = progressDialogs.getOrPut(this) {
        ProgressDialog(requireContext()).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
        }
    }
    if (!isHidden) dialog.show()
}

fun Fragment.hideProgress() {
    progressDialogs[this]?.dismiss()
}

fun Fragment.showLoadingIndicator() = showProgress()
fun Fragment.hideLoadingIndicator() = hideProgress()

/** The booking form's messages: warnings as an alert with one button, short messages as a toast ([DialogUtils]). */
object MessageHelper {
    fun showWarning(view: android.view.View, title: String, message: String, buttonText: String?) =
        DialogUtils.showAlert(view, title, message, buttonText)
    fun showAlert(context: Context, title: String, message: String, buttonText: String?) =
        DialogUtils.showAlert(context, title, message, buttonText)
    fun showMessage(view: android.view.View, message: String) = DialogUtils.showToast(view, message)
}

/** A code-built toolbar set up as the given toolbar style describes it. */
fun androidx.appcompat.widget.Toolbar.applyStyle(styleRes: Int) = ToolbarStyler.applyStyle(this, styleRes)

/** The warning shown when the car restricts input while driving: an alert with one button ([DialogUtils]). */
object DriverRestrictionAlert {
    fun showWarning(context: Context, title: String, message: String, buttonText: String?) =
        DialogUtils.showAlert(context, title, message, buttonText)
}

/** Forgets the last eligibility state before a new request ([BengkelSiagaViewModel.clearState]). */
fun BengkelSiagaViewModel.reset() = clearState()

/** The emergency screen's answers (sent, refused, session over) shown as the screen shows its messages. */
fun BaseActivity.handleViewState(event: ResultEvent) = showMessage(event)
