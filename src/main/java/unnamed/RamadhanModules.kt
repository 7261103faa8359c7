/*
 * Supplies three Koin modules for the Ramadhan feature, layering a Retrofit API service, a
 * singleton repository and a view model, each resolved from the shared graph.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.ramadhan.RamadhanDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RamadhanModules : NavigationTabs() {

    override fun getFirstTab() = module {
        // single keeps one instance per Koin container, so the Retrofit service and its client
        // configuration are built only once.
        single {
            val client = get<OkHttpClient>()
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofit.create(RamadhanDataSource::class.java)
        }
    }

    override fun getSecondTab() = module {
        single { RamadhanRepository(get(), get()) }
    }

    override fun getOptionalTab() = module {
        viewModel {
            RamadhanViewModel(get())
        }
    }

}
