package unnamed

import id.co.sellara.mitsubishimotors.features.login.data.LoginDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Koin modules MyApp joins as LoginModules.modules: password, social, forgot-password and OTP login. */
object LoginModules : ModuleProvider() {

    override fun dataSourceModule(): Module = module {
        single<LoginDataSource> {
            Retrofit.Builder()
                .baseUrl(ApiConfig.getApiBaseUrl())
                .client(get<OkHttpClient>())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LoginDataSource::class.java)
        }
    }

    override fun repositoryModule(): Module = module {
        single { LoginApiRepository(get(), get()) }
        single { LoginNavigator() }
    }

    override fun viewModelModule(): Module = module {
        viewModel { LoginOtpSubmitViewModel(get(), get()) }
        viewModel { LoginViewModel(get(), get(), get()) }
        viewModel { LoginWithOtpReqViewModel(get()) }
    }
}
