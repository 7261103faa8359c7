/*
 * A base fragment for screens with a typed view model, linking that model's error and loading live
 * data to the fragment's own display calls. onViewCreated runs setupWithContext and then starts
 * error observation; a subclass must call loadingObserve itself.
 */
package unnamed

import android.os.Bundle
import android.view.View

abstract class BaseViewModelFragment<T : ViewModelBase>() : DialogFragmentType() {

    protected abstract val viewModel: T

    /** The screen's view model, as the screen's own views and observers ask for it. */
    @JvmName("currentViewModel")
    fun getViewModel(): T = viewModel

    /**
     * Loading state is observed with the fragment as lifecycle owner, not its view; the message
     * argument is not used.
     */
    protected fun loadingObserve(message: String = "loading") {
        viewModel.loadingStateData.observe(
                this@BaseViewModelFragment, { if(it) showLoading() else hideLoading()}
        )
    }

    protected fun observeState() {
        viewModel.errorEventData.observe(
                viewLifecycleOwner, { showError(it) }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWithContext(requireContext())
        observeState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
