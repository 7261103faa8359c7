/*
 * Supplies the three Koin modules that ModuleProvider asks for: a Retrofit-built
 * RegisterDataSource, one RegisterRepository and three view models.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.register.RegisterDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import unnamed.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RegisterModules : ModuleProvider() {

    override fun dataSourceModule(): Module = module {
        // Built once, on first request, reusing the graph's OkHttpClient and parsing responses
        // with Gson.
        single<RegisterDataSource> {
            val client = get<OkHttpClient>()
            Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RegisterDataSource::class.java)
        }
    }

    override fun repositoryModule(): Module = module {
        // Both arguments are resolved by parameter type from the loaded modules.
        single { RegisterRepository(get(), get()) }
    }

    override fun viewModelModule(): Module = module {
        // viewModel gives each owner its own instance, built with a dependency taken from the
        // graph.
        viewModel { RegisterViewModel(get()) }
        viewModel { OtpReqRegisterViewModel(get()) }
        viewModel { OtpValidationRegisterViewModel(get(), get()) }
    }
}
