/*
 * Registers the Setting feature with Koin in three modules. The first is a singleton Retrofit
 * SettingDataSource built on the shared OkHttpClient and the configured base URL. The second is a
 * singleton SettingRepository that uses that data source and NetworkStateManager. The third is a
 * SettingViewModel built from that repository and GetProfileRepository. Each module property is a
 * getter, so every read calls buildModule again.
 */
package unnamed

import id.co.sellara.mitsubishimotors.setting.SettingDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Koin registration for Setting module
object SettingModules : ModuleProvider() {
    override val firstTab: Module get() = buildModule {
        // Retrofit DataSource
        // Usage: autowired into SettingRepository
        single<SettingDataSource> {
            val client = get<OkHttpClient>()
            val baseUrl = ApiConfig.getApiBaseUrl()
            val builder = Retrofit.Builder().baseUrl(baseUrl).client(client)
            // The Gson converter is added before build, so the created service parses its
            // responses with Gson.
            builder.addConverterFactory(GsonConverterFactory.create()).build().create<SettingDataSource>(
                SettingDataSource::class.java
            )
        }
    }

    override val secondTab: Module get() = buildModule {
        // Repository
        // Usage: injected into ViewModel
        single<SettingRepository> {
            SettingRepository(
                remoteDataSource = get(),
                networkStateManager = get<NetworkStateManager>()
            )
        }
    }

    override val optionalTab: Module get() = buildModule {
        // ViewModel
        viewModel {
            SettingViewModel(
                repository = get<SettingRepository>(),
                profileRepository = get<GetProfileRepository>(),
            )
        }
    }
}
