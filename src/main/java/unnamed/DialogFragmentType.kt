package unnamed

import android.content.DialogInterface

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * Configures the Dialog.
 *
 * @param message The message to display in the Dialog.
 * @param fragment The fragment that shows the Dialog.
 */
private class DialogConfig(
    private val message: String?,
    private val fragment: DialogFragmentType
) : Function1<AlertBuilder<out DialogInterface>, Unit> {

    /**
     * Configures the Dialog with the provided message and listeners.
     *
     * @param alertBuilder The AlertBuilder to configure.
     */
    override fun invoke(alertBuilder: AlertBuilder<out DialogInterface>) {
        // The dialog has a single button: the OK label is placed in the negative slot, and it runs
        // PositiveClickListener.
        alertBuilder.setMessage(message)
        alertBuilder.setNegativeButton(android.R.string.ok, PositiveClickListener(fragment))
        // Cancelling only clears the visible flag. onDialogDismissed is not called on this path.
        alertBuilder.onCancelled(NegativeClickListener(fragment))
    }
}

private class PositiveClickListener(private val fragment: DialogFragmentType) : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        // The flag is cleared before dismissing, so onDialogDismissed already sees the dialog as
        // hidden.
        fragment.setDialogVisible(false)
        it.dismiss()
        fragment.onDialogDismissed()
    }
}

private class NegativeClickListener(private val fragment: DialogFragmentType) : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        fragment.setDialogVisible(false)
    }
}
/**
 * Provides the [ViewModelOwner] of the fragment.
 *
 * @property fragment The Fragment whose holder is provided.
 */
private class FragmentScopeProvider(private val fragment: Fragment) : Function0<ViewModelOwner> {
    /**
     * Returns the [ViewModelOwner] built from the provided fragment.
     *
     * @return The [ViewModelOwner] of the provided fragment.
     */

    override fun invoke(): ViewModelOwner {
        // The same fragment is passed as both arguments.
        return ViewModelOwner.from(fragment, fragment)
    }
}

/**
 * Resolves the [DialogViewModel] for the fragment.
 */
private class FragmentViewModelFactory(
    private val fragment: Fragment,
    private val qualifier: DefinitionQualifier,
    private val state: Function0<*>?,
    private val owner: Function0<*>,
    private val parameters: Function0<*>?
) : Function0<ViewModel> {
    /**
     * qualifier, state, owner and parameters are forwarded unchanged. The class is always
     * DialogViewModel.
     */
    override fun invoke(): ViewModel {
        return ViewModelHelper.getViewModel(
            fragment, qualifier, state,
            owner, Reflection.getOrCreateKotlinClass(DialogViewModel::class.java), parameters
        )
    }
}
