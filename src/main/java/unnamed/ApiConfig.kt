package unnamed

import org.koin.dsl.module

val apiBaseUrl = "https://api.example/api/"
val apiBaseUrlAlt = "https://api.example/api/"
private val networkModule = module {
    single { HttpClientFactory.create() }
}

private val appModule = module {
    // Koin binds this single under ContactUsLocalStore, the cast's type.
    single { ConnectivityChecker(get()) as ContactUsLocalStore }
}

val koinModules = listOf(appModule, networkModule)
