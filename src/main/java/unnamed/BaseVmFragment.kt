/*
 * Ties a fragment to its view model's events: after the view is created it watches the error
 * events and passes each to onMessage. A Logout event records an analytics event and logs the user
 * out of the push SDK. It then shows a non-cancelable dialog whose OK button restores the view
 * model's display flags and calls relogin. showProgress links a spinner dialog to the
 * loading-state LiveData. onAction falls through onLoginRequired to onSessionExpired, so a
 * subclass can override whichever level it needs.
 */
package unnamed

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.moe.pushlibrary.MoEHelper
import org.jetbrains.anko.progressDialog

abstract class BaseVmFragment<T : BaseViewModel> : BaseFragment(), ActionListener {

    abstract val viewModel: T

    /** The session ended: a screen that only needs to open sign-in overrides this (or [onLoginRequired]) instead of
     *  [onAction]. */
    open fun onSessionExpired() {}

    open fun onLoginRequired() = onSessionExpired()

    override fun onAction() = onLoginRequired()

    /** A scanning screen resumes its camera here. */
    open fun onResumeScanner() {}
    /**
     * Keeps a second logout event from stacking another dialog; only the dialog's OK button clears
     * it.
     */
    private var isDialogShowing = false
    private var dialog: DialogInterface? = null
    private var progress: ProgressDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeMessages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progress?.dismiss()
        progress = null
    }

    fun observeMessages() {
        // Bound to the view lifecycle, so it must run after onViewCreated; each call adds another
        // observer.
        viewModel.errorEventData.observe(viewLifecycleOwner, Observer {
            onMessage(it)
        })
    }

    override fun onMessage(message: ResultEvent) {
        super.onMessage(message)
        when (message) {
            is ResultEvent.Logout -> {

                setMoengageLogEvent("Log out") {
                    add("current_page" to "Settings")
                    add("success_status" to true)
                    add("forced_logout" to true)
                }

                MoEHelper.getInstance(requireContext()).logoutUser()

                showLogoutDialog(message.message)
            }
            else -> {}
        }
    }

    open fun showLogoutDialog(message: String?) {
        // A null message shows no dialog, but the analytics event and push logout above have
        // already run.
        message?.let {
            if (!isDialogShowing) {
                isDialogShowing = true
                dialog = requireActivity().alert {
                    setMessage(message)
                    setCancelable(false)
                    setNegativeButton(android.R.string.ok) {
                        isDialogShowing = false
                        viewModel.restoreDisplayFlags()
                        relogin()
                    }
                }.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    fun showProgress(message: String) {
        val progressDialog = requireActivity().progressDialog(message, null) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        // the dialog is shown on creation; visibility then follows the loading state
        progressDialog.dismiss()
        progress?.dismiss()
        progress = progressDialog
        viewModel.loadingStateData.observe(viewLifecycleOwner, Observer {
            if (it) {
                // A true value while the fragment is hidden shows nothing; a later false still
                // dismisses the dialog.
                if (isVisible)
                    progressDialog.show()
            } else progressDialog.dismiss()
        })
    }
}

/** Fragments of a BaseViewModel that also handle logout: BaseVmFragment under its other name. */
typealias BaseViewModelFragment2<T> = BaseVmFragment<T>
