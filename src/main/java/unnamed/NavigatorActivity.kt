/*
 * Base activity that routes navigation events through a CarNavigatorViewModel: attachNavigator
 * hands an event to the view model, and observing its navigator live data passes each emitted
 * event to the subclass's navigate.
 */
package unnamed

import android.os.Bundle
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class NavigatorActivity : BaseActivity() {

    private val navigationViewModel by viewModel<CarNavigatorViewModel>()

    private fun observeNavigator() {
        navigationViewModel.getNavigatorLiveData().observe(this) {
            navigate(it)
        }
    }

    open fun attachNavigator(navigator: NavigationEvent) {
        navigationViewModel.setNavigator(navigator)
    }

    abstract fun navigate(navigator: NavigationEvent)

    /** Shows the screen of [navigator] (through the navigator view model, like attachNavigator). */
    fun navigateTo(navigator: NavigationEvent) = attachNavigator(navigator)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with this activity as lifecycle owner means events are delivered only while it
        // is at least started.
        observeNavigator()
    }
}
