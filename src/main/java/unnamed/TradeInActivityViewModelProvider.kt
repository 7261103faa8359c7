package unnamed

import androidx.fragment.app.Fragment

class TradeInActivityViewModelProvider(
    private val fragment: Fragment
) : () -> ViewModelFactory {
    override fun invoke(): ViewModelFactory {
        // Both arguments are the host activity. This throws if the fragment is not attached.
        return ViewModelFactory.getInstance(
            fragment.requireActivity(),
            fragment.requireActivity()
        )
    }
}
