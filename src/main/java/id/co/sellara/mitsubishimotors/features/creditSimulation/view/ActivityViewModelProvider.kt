/*
 * Returns a Koin ViewModelOwner when invoked, and passes the same activity as both arguments to
 * ViewModelOwner.from.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ViewModelOwner

class ActivityViewModelProvider(private val activity: ComponentActivity) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner = ViewModelOwner.from(activity, activity)
}
