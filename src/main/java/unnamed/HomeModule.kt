/*
 * Declares the Koin definitions for the home feature in three modules: a Retrofit-built
 * HomeDataSource, a HomeRepository and a HomeScreenViewModel. Each get() is resolved by type from
 * whatever Koin has loaded, so these modules need others that supply the OkHttpClient and the
 * remaining constructor arguments.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.home.data.HomeDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HomeModule {

    /**
     *   DI::Home::DataSource
     *    1. Home::DataSource, OkHttpClient
     */
    private val dataSourceModule = module {
        single {
            // As a single, the Retrofit service is built on first request with the shared client
            // and is then reused.
            val okHttpClient: OkHttpClient = get()
            Retrofit.Builder()
                .baseUrl(ApiConfig.apiBaseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HomeDataSource::class.java)
        }
    }

    /**
     *   DI::Home::Repository
     *    1. Home::Repository, Home::DataSource
     */
    private val repositoryModule = module {
        single { HomeRepository(get(), get()) }
    }

    /**
     *   DI::Home::ViewModel
     *    1. Home::ViewModel, Home::Repository
     */
    private val viewModelModule = module {
        // viewModel gives each owner its own instance, and the five get() calls are resolved by
        // constructor parameter type.
        viewModel { HomeScreenViewModel(get(), get(), get(), get(), get()) }
    }

    /**
     *   Home::modules
     */
    val modules = listOf(dataSourceModule, repositoryModule, viewModelModule)
}
