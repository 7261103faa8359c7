/*
 * Groups two Koin modules, a singleton SingletonService and a CarViewModel resolving
 * CarRepository, into one list for registration.
 */
package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import unnamed.Module
import org.koin.dsl.module

object CarModules{
    val singleModule = module {
        single { SingletonService() }
    }

    val viewModelModule = module {
        viewModel { CarViewModel(get<CarRepository>()) }
    }

    val modules: List<Module> = listOf(
        singleModule,
        viewModelModule
    )
}
