/*
 * Declares Koin modules for the profile screens: a Retrofit-built data source, two repositories
 * and three view models. The modules list gathers them for registration.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.profile.EditProfileDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import unnamed.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private val dataModule = module {
    // Built once per container from an OkHttpClient that must already be defined in the graph, or
    // resolution fails.
    single {
        val client = get<OkHttpClient>()
        val retrofit = Retrofit.Builder().baseUrl(ApiConfig.apiBaseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
        retrofit.create(EditProfileDataSource::class.java)
    }
}

private val profileModule = module {
    single { ProfileRepository(get(),get()) }
    single { EditProfileRepository(get(),get()) }
}

private val viewModelModule = module {
    viewModel { ProfileViewModel(get(),get()) }
    viewModel { EditProfileViewModel(get(),get(),get()) }
    viewModel { ActivationCodeViewModel(get()) }
}

val modules: List<Module> = arrayListOf(
    dataModule,
    profileModule,
    viewModelModule
)
