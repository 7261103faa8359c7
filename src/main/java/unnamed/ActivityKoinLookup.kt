package unnamed

import androidx.fragment.app.Fragment

class ActivityKoinLookup(private val fragment: Fragment) : () -> ViewModelFactory {
    override fun invoke(): ViewModelFactory {
        // Throws IllegalStateException when the fragment has no activity attached.
        val activity = fragment.requireActivity()
        return ViewModelFactory.create(
            activity,
            fragment.requireActivity()
        )
    }
}
