/*
 * Declares the sales Koin modules, one for each NavigationTabs hook: a Retrofit-backed
 * SalesDataSource singleton, a SalesViewModel singleton, and a SalesViewModelFactory registered as
 * a view model.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.sales.SalesDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SalesModules : NavigationTabs() {
    override fun getFirstTab() = module {
        single<SalesDataSource> {
            // Takes the OkHttpClient from Koin, so some loaded module must declare one. Gson
            // converts the response bodies.
            val httpClient: OkHttpClient = get()
            Retrofit.Builder().baseUrl(ApiConfig.getApiBaseUrl()).client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(SalesDataSource::class.java)
        }
    }

    override fun getSecondTab() = module {
        single {
            SalesViewModel(
                get(),
                get()
            )
        }
    }

    override fun getOptionalTab() = module {
        viewModel { SalesViewModelFactory(get()) }
    }
}
