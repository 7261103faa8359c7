/*
 * Supplies three Koin modules for realtime booking.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.source.RealtimeServiceBookingDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Koin modules for realtime service booking: data source, repository and view model.
 */
object RealtimeServiceBookingModule : BaseModuleProvider() {

    override fun provideDataSourceModule() = module {
        single {
            // The Retrofit instance reuses the OkHttpClient from Koin, takes its base URL from
            // ApiConfig and decodes JSON with Gson.
            val client = get<OkHttpClient>()
            val retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // single keeps one API instance for the life of the container.
            retrofit.create(RealtimeServiceBookingDataSource::class.java)
        }
    }

    override fun provideRepositoryModule() = module {
        single {
            // Both arguments are resolved by type from the other registered modules.
            RealtimeServiceBookingRepository(
                get(),
                get()
            )
        }
    }

    override fun provideViewModelModule() = module {
        viewModel {
            // viewModel creates a new instance for each ViewModel owner.
            RealtimeBookingViewModel(
                repository = get(),
                vehicleRepository = get(),
                getVehicleRepository = get()
            )
        }
    }
}
