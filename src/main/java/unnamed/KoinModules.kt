/*
 * Builds the Koin graph for the FAQ feature: a Retrofit client for FaqDataSource, a FaqRepository
 * over it, and two view models that share that repository.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.faq.data.FaqDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private val dataModule = module {
    // single keeps one API instance in the Koin container, so every get() of FaqDataSource
    // receives the same object.
    single<FaqDataSource> {
        val okHttpClient = get<OkHttpClient>()
        
        val retrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.getApiBaseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        
        retrofit.create(FaqDataSource::class.java)
    }
}

private val stateModule = module {
    single<FaqRepository> {
        FaqRepository(
            faqDataSource = get(),
            stateManager = get()
        )
    }
}

private val viewModelModule = module {
    viewModel<FaqViewModel> {
        FaqViewModel(faqRepository = get())
    }
    
    viewModel<DetailFaqViewModel> {
        DetailFaqViewModel(faqRepository = get())
    }
}

/**
 * Load all three together, since each later module resolves types an earlier one declares.
 */
val faqModules = listOf(
    dataModule,
    stateModule,
    viewModelModule
)
