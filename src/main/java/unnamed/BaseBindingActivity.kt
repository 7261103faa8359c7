package unnamed

import android.os.Bundle

/**
 * An activity bound to one view model: the view model's events reach [onResultEvent]; an event that ends the session
 * calls [onSessionExpired], which by default leads through [onUnauthorized] and [navigateToLogin] to sign-in.
 * A screen gives its view model as `override val viewModel`.
 */
abstract class BaseBindingActivity<VM : BaseViewModel> : BaseActivity() {

    abstract val viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.errorEventData.observe(this) { event -> event?.let { onResultEvent(it) } }
    }

    override fun showMessage(eventValue: ResultEvent) {
        if (eventValue.isSessionEnd) onSessionExpired() else super.showMessage(eventValue)
    }

    open fun onSessionExpired() = onUnauthorized()

    open fun onUnauthorized() = navigateToLogin()

    open fun navigateToLogin() = redirectToLogin()

    /** The result of a document request (sent by e-mail, or why not) in the message dialog. */
    fun downloadFile(message: String?) = showErrorDialog(message)
}
