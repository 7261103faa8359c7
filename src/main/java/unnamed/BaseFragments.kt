package unnamed

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * The screens' base fragment (also named BaseFragment): shows the loading state, the events a view model publishes and
 * one message dialog at a time; an event that ends the session leads to sign-in (sellara://login).
 */
abstract class DialogFragmentType : Fragment(), CoroutineScope {

    private val job = Job()

    /** Coroutines started with `launch {}` run on the main thread and end with the fragment. */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var dialogVisible = false
    private var messageDialog: DialogInterface? = null

    /** Called from onViewCreated, once the fragment's context is known. */
    open fun setupWithContext(context: Context) {}

    open fun showLoading() {}

    open fun hideLoading() {}

    /** Shows an event from the view model: see [onMessage]. */
    open fun showError(event: ResultEvent?) {
        event?.let { onMessage(it) }
    }

    /** Session-ending events lead to sign-in; other events show their message in a dialog. */
    open fun onMessage(message: ResultEvent) {
        when {
            message.isSessionEnd -> if (message !is ResultEvent.Logout) onUnauthorized()
            else -> showMessageDialog(message.message)
        }
    }

    open fun showMessage(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    open fun showErrorMessage(message: String?) = showMessageDialog(message)

    /** One dialog at a time: OK hides it and calls [onDialogDismissed]; cancelling only hides it. */
    fun showMessageDialog(message: String?) {
        if (dialogVisible || message.isNullOrEmpty() || context == null) return
        setDialogVisible(true)
        messageDialog = requireContext().alert {
            setMessage(message)
            setNegativeButton(android.R.string.ok) {
                setDialogVisible(false)
                it.dismiss()
                onDialogDismissed()
            }
            onCancelled { setDialogVisible(false) }
        }.show()
    }

    fun setDialogVisible(visible: Boolean) {
        dialogVisible = visible
    }

    fun isDialogVisible(): Boolean = dialogVisible

    open fun onDialogDismissed() {}

    /** The session ended (see [onMessage]); by default sign-in opens. */
    open fun onUnauthorized() = relogin()

    /** Views the screen keeps found are forgotten with its view (onDestroyView). */
    open fun clearViews() {}

    open fun clearViewCache() {}

    /** Views a screen keeps by id (synthetic-view style) are forgotten; a screen that keeps them overrides this. */
    open fun clearFindViewByIdCache() {}

    /** An analytics event whose attributes come as a Bundle. */
    fun logEvent(eventName: String, params: android.os.Bundle?) = moengageEvent(eventName, params)

    /** The session ended: open sign-in. */
    open fun relogin() {
        activity?.openDeepLink(BaseActivity.LOGIN_DEEP_LINK, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
        clearViewCache()
    }

    override fun onDestroy() {
        messageDialog?.dismiss()
        coroutineContext.cancel()
        super.onDestroy()
    }
}

/** The plain base fragment. */
typealias BaseFragment = DialogFragmentType

/** Base of the app's dialogs; coroutines started with `launch {}` end with the dialog. */
abstract class BaseDialogFragment : DialogFragment(), CoroutineScope {

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /** A short message as a toast. */
    open fun showMessage(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /** Views the dialog keeps found are forgotten with its view. */
    open fun clearViews() {}
    open fun showErrorMessage(message: String?) = showMessage(message)

    /** An event from the view model: its message as a toast. */
    fun handleError(event: ResultEvent?) = showMessage(event?.message)

    override fun onDestroy() {
        coroutineContext.cancel()
        super.onDestroy()
    }
}

/** Base of the app's bottom sheets; coroutines started with `launch {}` end with the sheet. */
abstract class BaseFragment2 : BottomSheetDialogFragment(), CoroutineScope {

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        coroutineContext.cancel()
        super.onDestroy()
    }
}
