/*
 * Builds a ViewModelOwner by passing the fragment's host activity as both arguments;
 * requireActivity throws if the fragment is not attached.
 */
package unnamed

import androidx.fragment.app.Fragment

class TradeInActivityViewModelProvider(
    private val fragment: Fragment
) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(
            fragment.requireActivity(),
            fragment.requireActivity()
        )
    }
}
