package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import unnamed.Module
import org.koin.dsl.module

object AppModules4{
    val singleModule = module {
        single { SingletonService() }
    }

    val viewModelModule = module {
        // Fails at creation unless some loaded module declares CarRepository.
        viewModel { CarViewModel(get<CarRepository>()) }
    }

    val modules: List<Module> = listOf(
        singleModule,
        viewModelModule
    )
}
