/*
 * Builds Koin dependency modules for the vehicle feature across three tabs: a Retrofit-backed data
 * source, a repository over two injected dependencies, and a view model.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getvehicle.GetVehicleDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GetVehicleModules : NavigationTabs() {

    override fun getFirstTab() = module {
        single {
            val client = get<OkHttpClient>()
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Retrofit generates an implementation of the interface whose requests use the shared
            // OkHttp client and Gson conversion.
            retrofit.create(GetVehicleDataSource::class.java)
        }
    }

    override fun getSecondTab() = module {
        single { GetVehicleRepository(get(), get()) }
    }

    override fun getOptionalTab() = module {
        viewModel { WarrantyViewModel(get()) }
    }

}
