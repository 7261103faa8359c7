/*
 * Declares the Koin definitions for this feature: one shared Retrofit-backed BetterModeDataSource,
 * one shared BetterModeRepository built from two resolved dependencies, and a BetterModeViewModel
 * factory. `modules` bundles all three so they can be loaded together.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.home.data.BetterModeDataSource
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object BetterModeModules {

    val networkModule = module {
        single {
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .client(get())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Only the generated API interface is registered, so the Retrofit instance itself is
            // not available for injection.
            retrofit.create(BetterModeDataSource::class.java)
        }
    }
    val repositoryModule = module {
        single {
            BetterModeRepository(get(), get())
        }
    }
    val viewModelModule = module {
        // viewModel gives each owner scope its own instance, rather than sharing one the way
        // single does.
        viewModel {
            BetterModeViewModel(get(), get(), get(), get(), get())
        }
    }

    val modules = listOf(
        networkModule, repositoryModule, viewModelModule
    )
}
