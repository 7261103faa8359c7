/*
 * Builds a ViewModelOwner on each invoke, passing the same fragment as both arguments to
 * ViewModelOwner.from.
 */
package unnamed

import androidx.fragment.app.Fragment

internal class FragmentViewModelOwnerProvider(
    private val fragment: Fragment,
) : Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(fragment, fragment)
    }
}
