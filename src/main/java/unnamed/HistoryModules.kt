/*
 * Supplies Koin definitions for service bookings in three layers: Retrofit interfaces,
 * repositories built from them, and view models built from the repositories. Every dependency is
 * resolved by get() from the loaded modules.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsDataSource
import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBookingDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Koin modules MyApp joins as HistoryModules.modules: service bookings (list, add, detail) and their coupons. */
object HistoryModules : ModuleProvider() {

    /**
     * Each data source definition builds its own Retrofit instance on the shared OkHttpClient and
     * the API base URL.
     */
    private fun retrofit(client: OkHttpClient) = Retrofit.Builder()
        .baseUrl(ApiConfig.getApiBaseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    override fun dataSourceModule(): Module = module {
        single { retrofit(get()).create(ServiceBookingDataSource::class.java) }
        single { retrofit(get()).create(AvailableCouponsDataSource::class.java) }
    }

    override fun repositoryModule(): Module = module {
        // Both constructor arguments are resolved by type; if one has no definition in a loaded
        // module, Koin throws when the repository is first requested.
        single { ServiceBookingRepository(get(), get()) }
        single { CouponRepository(get(), get()) }
    }

    override fun viewModelModule(): Module = module {
        viewModel { BookingSummary(get(), get(), get()) }
        viewModel { AvailableCouponsViewModel(get()) }
    }
}
