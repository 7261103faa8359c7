/*
 * Registers the Contact Us feature with Koin as three chained modules: a Retrofit data source, a
 * repository built on it, and two view models using that repository. Koin resolves each get() on
 * first request, so all three modules must be loaded before a view model is created.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.contactus.ContactUsDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Koin Modules for Contact Us Feature
 */
object ContactUsKoinModules : NavigationTabs() {

    override fun getFirstTab() = module {
        // As a single, Retrofit and the generated service are built once and shared by the
        // repository.
        single<ContactUsDataSource> {
            val client = get<OkHttpClient>()
            val retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.getApiBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofit.create(ContactUsDataSource::class.java)
        }
    }

    override fun getSecondTab() = module {
        single<ContactUsRepository> {
            ContactUsRepository(
                get<ContactUsDataSource>(),
                get<NetworkStateManager>()
            )
        }
    }

    override fun getOptionalTab() = module {
        // viewModel definitions give each owner its own lifecycle-scoped instance.
        viewModel<ContactUsViewModel> {
            ContactUsViewModel(
                get<ContactUsRepository>(),
                get<GetVehicleRepository>(),
                get<GetProfileRepository>()
            )
        }

        viewModel<ContactUsInquiryViewModel> {
            ContactUsInquiryViewModel(
                get<ContactUsRepository>()
            )
        }
    }
}
