/*
 * Supplies three dependency modules through the NavigationTabs overrides. The first builds a
 * Retrofit DealerDataSource from the container's OkHttpClient, using Gson conversion and the base
 * URL from ApiConfig. The second builds a single DealerRepository from two resolved dependencies,
 * and the third builds a DealerViewModel from a resolved repository.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.dealer.DealerDataSource

object DealerModules : NavigationTabs() {
    override fun getFirstTab() = module {
        single {
            val okHttpClient = get<okhttp3.OkHttpClient>()
            retrofit2.Retrofit.Builder()
                .baseUrl(ApiConfig.getApiBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(DealerDataSource::class.java)
        }
    }
    override fun getSecondTab() = module {
        single {
            DealerRepository(get(), get())
        }
    }
    override fun getOptionalTab() = module {
        viewModel {
            DealerViewModel(
                repository = get(),
            )
        }
    }
}
