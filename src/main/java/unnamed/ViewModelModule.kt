package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Builds one Koin module with two view-model factories; KenwoodViewModel gets its dependency
 * through get().
 */
object ViewModelModule {
    val modules = listOf(module {
        viewModel { CarNavigatorViewModel() }
        viewModel { KenwoodViewModel(get()) }
    })
}
