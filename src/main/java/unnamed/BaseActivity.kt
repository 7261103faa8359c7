package unnamed

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity : AppCompatActivity(), CoroutineScope {

    private val viewModel: AppViewModel by viewModel()

    private val job = Job()

    /** Coroutines started with `launch {}` run on the main thread and are cancelled when the activity is destroyed. */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        coroutineContext.cancel()
        super.onDestroy()
    }

    /**
     * Shows the message with one OK button that only dismisses it.
     */
    fun alert(message: String) {
        alert {
            this.message = message
            negativeButton(android.R.string.ok) { it.dismiss() }
        }.show()
    }

    /** Handles an event that a view model published: see [showMessage]. */
    open fun onResultEvent(message: ResultEvent) {
        showMessage(message)
    }

    /**
     * An event that ends the session (token expired, unauthorized, logout) leads to sign-in; an error shows a dialog;
     * any other message shows a toast.
     */
    open fun showMessage(eventValue: ResultEvent) {
        when {
            eventValue.isSessionEnd -> redirectToLogin()
            eventValue is ResultEvent.Error || eventValue is ResultEvent.ErrorResource ||
                eventValue is ResultEvent.ErrorMessage || eventValue is ResultEvent.ErrorException ||
                eventValue is ResultEvent.ErrorGeneric -> showErrorDialog(eventValue.message)
            else -> showToast(eventValue.message)
        }
    }

    open fun showMessage(message: String?) {
        showToast(message)
    }

    open fun showErrorDialog(message: String?) {
        alert(message ?: "")
    }

    open fun showErrorToast(message: String?) {
        showToast(message)
    }

    open fun showToast(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /** The session ended: open sign-in. */
    open fun redirectToLogin() {
        openDeepLink(LOGIN_DEEP_LINK, false)
    }

    /* Analytics events, as the screens call them (see AnalyticsEvents.kt). */
    fun setMoengageLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = moengageEvent(eventName, attributes)

    fun logMoengageEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = moengageEvent(eventName, attributes)

    fun sendEventLog(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = moengageEvent(eventName, attributes)

    fun logEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = moengageEvent(eventName, attributes)

    fun trackEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = moengageEvent(eventName, attributes)

    fun trackEvent(eventName: String, params: Bundle?) = moengageEvent(eventName, params)

    fun setTdLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = treasureDataEvent(eventName, attributes)

    fun trackPage(pageName: String) = treasureDataEvent(pageName, null)

    fun logPage(pageName: String, attributes: (EventAttributes.() -> Unit)? = null) = treasureDataEvent(pageName, attributes)

    fun trackScreen(screenName: String, extra: Any? = null) = treasureDataEvent(screenName) { extra?.let { add("extra" to it) } }

    fun trackDeeplink(link: String) = treasureDataEvent("deeplink") { add("url" to link) }

    fun trackScreen(screenNameRes: Int, extra: Any? = null) = trackScreen(getString(screenNameRes), extra)

    /* Messages and progress, as the screens call them. */
    open fun showError(message: Any?) = if (message is ResultEvent) showMessage(message) else showErrorDialog(message?.toString())

    open fun showErrorMessage(message: Any?) = showErrorDialog(message?.toString())

    fun handleErrorResult(event: ResultEvent) = showMessage(event)

    fun showErrorResult(resultState: ResultEvent) = showMessage(resultState)

    fun showErrorEvent(event: ResultEvent) = showMessage(event)

    fun handleResultEvent(event: ResultEvent) = showMessage(event)

    fun handleErrorState(event: ResultEvent) = showMessage(event)

    fun showProgressDialog(message: String?, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
        showProgressDialog(this, message, null, init)

    companion object {
        const val LOGIN_DEEP_LINK = "sellara://login"
    }

    /** The link a push notification carries: logged; the notification's type then picks the screen that opens. */
    fun handleLink(link: String) = printLog("notification link = $link")
}
