package unnamed

import id.co.sellara.mitsubishimotors.features.feednews.data.FeedsDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Feeds Data Module for Koin
 */
val feedsDataModule = module {
    // Register FeedsDataSource created by Retrofit
    single<FeedsDataSource> {
        // Koin resolves the client from a loaded module, and get() throws if none is defined.
        // Retrofit's baseUrl rejects a URL whose path does not end in "/".
        val okHttpClient: OkHttpClient = get()
        
        // Base URL string
        val baseUrlString = ApiConfig.getApiBaseUrl()
        
        // Create Retrofit instance
        Retrofit.Builder()
            .baseUrl(baseUrlString)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FeedsDataSource::class.java)
    }
}

/**
 * Feeds Repository Module for Koin
 */
val feedRepositoryModule = module {
    // Because this is a single, both view models share one repository instance.
    single<FeedsRepository> {
        val dataSource: FeedsDataSource = get()
        val networkStateManager: NetworkStateManager = get()
        
        FeedsRepository(dataSource, networkStateManager)
    }
}

/**
 * Feeds ViewModel Module for Koin
 */
private val viewModelModule = module {
    // Koin creates one view model per owner, and it survives configuration changes.
    viewModel<FeedsViewModel> {
        val repository: FeedsRepository = get()
        
        FeedsViewModel(repository)
    }
    
    viewModel<SearchViewModel> {
        val repository: FeedsRepository = get()
        
        SearchViewModel(repository)
    }
}

// combined all modules (allModules in DataModulesKt is the QR code's)
val feedsModules = listOf(
    feedsDataModule,
    feedRepositoryModule,
    viewModelModule
)
