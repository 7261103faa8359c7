package unnamed

import androidx.fragment.app.Fragment

class ActivityKoinGetter(private val fragment: Fragment) : () -> ViewModelFactory {
    override fun invoke(): ViewModelFactory {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        val activity = fragment.requireActivity()
        return ViewModelFactory.create(
            activity,
            fragment.requireActivity()
        )
    }
}
