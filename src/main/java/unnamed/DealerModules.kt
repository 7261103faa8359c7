package unnamed

import id.co.sellara.mitsubishimotors.features.dealer.DealerDataSource

object DealerModules : NavigationTabs() {
    override val firstTab get() = module {
        single {
            val okHttpClient = get<okhttp3.OkHttpClient>()
            // Built inside single, so the Retrofit client and its DealerDataSource are created
            // once per container, reusing the registered OkHttpClient.
            retrofit2.Retrofit.Builder()
                .baseUrl(ApiConfig.getApiBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(DealerDataSource::class.java)
        }
    }
    override val secondTab get() = module {
        single {
            // Both constructor arguments are resolved by type from the container.
            DealerRepository(get(), get())
        }
    }
    override val optionalTab get() = module {
        viewModel {
            DealerViewModel(
                repository = get(),
            )
        }
    }
}
