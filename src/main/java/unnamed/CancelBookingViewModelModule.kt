/*
 * Registers a view model factory that builds BengkelSiagaViewModel with one dependency taken from
 * the container.
 */
package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import unnamed.Module

internal object CancelBookingViewModelModule {

        fun declareViewModelModule(moduleBuilder: Module) {
        with(moduleBuilder) {
            viewModel {
                BengkelSiagaViewModel(
                    get()
                )
            }
        }
    }
}
