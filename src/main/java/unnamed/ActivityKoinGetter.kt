/*
 * Builds a ViewModelOwner from the fragment's host activity, passed as both arguments; calling it
 * before the fragment is attached makes requireActivity throw.
 */
package unnamed

import androidx.fragment.app.Fragment

class ActivityKoinGetter(private val fragment: Fragment) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        val activity = fragment.requireActivity()
        return ViewModelOwner.from(
            activity,
            fragment.requireActivity()
        )
    }
}
