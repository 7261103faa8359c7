/*
 * Registers the inbox's Retrofit service, a single NotificationRepository, and a new
 * NotificationViewModel for each request.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.notif.NotificationDataSource
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The notification inbox: its data source, repository and view model. */
val notificationModule = module {
    single<NotificationDataSource> {
        // Built once, on first resolution, with the graph's HTTP client and Gson converting JSON
        // bodies.
        Retrofit.Builder()
            .baseUrl(ApiConfig.getApiBaseUrl())
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NotificationDataSource::class.java)
    }
    single { NotificationRepository(get(), get()) }
    viewModel { NotificationViewModel(get()) }
}
