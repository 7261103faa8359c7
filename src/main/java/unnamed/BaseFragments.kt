package unnamed

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The screens' base fragment (also named BaseFragment): shows the loading state, the events a view model publishes and
 * one message dialog at a time; an event that ends the session leads to sign-in (sellara://login).
 */
abstract class DialogFragmentType : Fragment() {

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
            message.isSessionEnd -> if (message !is ResultEvent.Logout) relogin()
            else -> showMessageDialog(message.message)
        }
    }

    open fun showMessage(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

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

    /** The session ended: open sign-in. */
    open fun relogin() {
        activity?.openDeepLink(BaseActivity.LOGIN_DEEP_LINK, false)
    }

    override fun onDestroy() {
        messageDialog?.dismiss()
        super.onDestroy()
    }
}

/** The plain base fragment. */
typealias BaseFragment = DialogFragmentType

/** Base of the app's dialogs. */
abstract class BaseDialogFragment : DialogFragment()

/** Base of the app's bottom sheets. */
abstract class BaseFragment2 : BottomSheetDialogFragment()
