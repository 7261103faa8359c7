/*
 * Declares Koin definitions: a navigation router, plus a chain where the Retrofit data source
 * feeds PontaRepository and PontaRepository feeds PontaViewModel.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.ponta.PontaDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AppModules {
    private val appModule = module {
        single<NavigationRouter> { IntentNavigator() }
    }

    val modules = listOf(
        appModule
    )

    val dataSourceModule = module {
        single {
            // Some loaded Koin module must define an OkHttpClient, or resolving this singleton
            // fails.
            val okHttpClient: OkHttpClient = get()
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.apiBaseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofit.create(PontaDataSource::class.java)
        }
    }

    val repositoryModule = module {
        // Koin resolves both constructor arguments by type from the loaded modules.
        single { PontaRepository(get(), get()) }
    }

    val viewModelModule = module {
        viewModel { PontaViewModel(get()) }
    }

    /**
     * appModule is in modules, not here, so Koin must be started with both lists to have every
     * definition.
     */
    val allModules = listOf(
        dataSourceModule,
        repositoryModule,
        viewModelModule,
    )
}
