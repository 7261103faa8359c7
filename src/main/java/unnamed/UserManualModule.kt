/*
 * Supplies the Koin modules for the user manual feature through the NavigationTabs overrides. They
 * provide the Retrofit-made UserManualDataSource, the UserManualRepository and the
 * UserManualViewModel. Each override builds a new module object on every call.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.user_manual.source.UserManualDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object UserManualModule : NavigationTabs() {

    override fun getFirstTab() = module { // USER MANUAL DATASOURCE
            single<UserManualDataSource> {
                // The OkHttpClient must be registered elsewhere; single builds the service on
                // first request and reuses it.
                val okHttpClient: OkHttpClient = get()
                Retrofit.Builder()
                    .baseUrl(ApiConfig.apiBaseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(UserManualDataSource::class.java)
            }
        }

    override fun getSecondTab() = module { // USER MANUAL REPOSITORY
            single { UserManualRepository(get(), get()) }
        }

    override fun getOptionalTab() = module { // USER MANUAL VIEW MODEL
            // A new view model is made per owner, with its three arguments resolved by type.
            viewModel {
                UserManualViewModel(get(), get(), get())
            }
        }
}
