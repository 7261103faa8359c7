/*
 * Declares Koin modules for special promos: a singleton Retrofit data source built on the shared
 * OkHttpClient and getBaseUrl, a singleton repository, and a view model factory. The modules list
 * groups all three so they can be loaded together.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.specialevent.data.SpecialPromoDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SpecialEventModules {
    val specialPromoModule = module {
        single {
            val client = get<OkHttpClient>()
            val retrofit = Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofit.create(SpecialPromoDataSource::class.java)
        }
    }

    val specialPromoRepositoryModule = module {
        // Both constructor arguments are resolved by type from the Koin graph when the singleton
        // is first requested.
        single { SpecialPromoRepository(get(), get()) }
    }

    val specialPromoViewModelModule = module {
        // Koin builds a view model scoped to its owner, not one shared singleton.
        viewModel { SpecialPromoViewModel(get()) }
    }

    val modules = listOf(
        specialPromoModule,
        specialPromoRepositoryModule,
        specialPromoViewModelModule
    )
}
