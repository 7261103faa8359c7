package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import androidx.activity.ComponentActivity
import unnamed.ViewModelFactory
import unnamed.create

/**
 * The same activity fills both create arguments when producing the factory.
 */
class ActivityViewModelProvider(private val activity: ComponentActivity) : () -> ViewModelFactory {
    override fun invoke(): ViewModelFactory = ViewModelFactory.create(activity, activity)
}
