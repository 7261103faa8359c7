package unnamed

import id.co.sellara.mitsubishimotors.features.sparepart.SparePartDataSource

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each get() is resolved by type from the definitions here or from other loaded modules.
 */
object SparePartModule : ModuleProvider() {
    override val dataSourceModule = module {
        // single: one Retrofit and one SparePartDataSource per Koin container. The base URL is
        // read once, when this is first resolved.
        single {
            // 1. Get the OkHttpClient from Koin.
            val clientWithHeaders = get<OkHttpClient>()
            // 2. Build Retrofit using the configured client.
            val retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.getApiBaseUrl())
                .client(clientWithHeaders)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            retrofit.create(SparePartDataSource::class.java)
        }
    }

    override val repositoryModule = module {
        single {
            // NetworkStateManager has no definition in this object, so another loaded module must
            // provide it.
            SparePartRepository(
                dataSource = get(),
                stateManager = get()
            )
        } }

    override val viewModelModule = module {
        // SparePartViewModel gets the SparePartRepository single defined above.
        viewModel { SparePartViewModel(
            repository = get()) } }
}
