/*
 * Supplies a ViewModelOwner made from the fragment's host activity, used as both arguments;
 * requireActivity throws if the fragment is not attached yet.
 */
package unnamed

import androidx.fragment.app.Fragment

class ActivityKoinLookup(private val fragment: Fragment) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        val activity = fragment.requireActivity()
        return ViewModelOwner.from(
            activity,
            fragment.requireActivity()
        )
    }
}
