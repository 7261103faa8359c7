/*
 * Declares three injection modules for the QR code feature: a Retrofit service, a repository over
 * it and the local store, and a view model over that repository and analytics. They are exported
 * together in allModules, since each later module resolves what an earlier one provides.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.qrcode.QrCodeDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private val qrCodeModule = buildModule {
    single<QrCodeDataSource> {
        val client = get<OkHttpClient>()
        // The base URL is read when this single is first built, and the same instance is reused
        // afterwards.
        val retrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.getBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        retrofit.create(QrCodeDataSource::class.java)
    }
}

private val entityModule = buildModule {
    single<QrCodeRepository> {
        QrCodeRepository(
            remote = get<QrCodeDataSource>(),
            db = get<ContactUsLocalStore>(),
        )
    }
}
private val viewModelModule = buildModule {
    viewModel<QrCodeViewModel> { QrCodeViewModel(get<QrCodeRepository>(), get<ContactUsAnalytics>()) }
}
val allModules = listOf(qrCodeModule, entityModule, viewModelModule)
