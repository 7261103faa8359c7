package unnamed

import org.koin.dsl.module

/**
 * Base URL of the app's REST API: the system property `api.base.url` when set (tests point it at a local server),
 * else the given URL.
 */
val apiBaseUrl: String get() = System.getProperty(ApiConfig.SETTING) ?: "https://api.example/api/"
val apiBaseUrlAlt: String get() = apiBaseUrl
val ApiUrl: String get() = apiBaseUrl
fun getBaseUrl(): String = apiBaseUrl

/** The base URL in the forms the Koin modules read it. */
object ApiConfig {
    const val SETTING = "api.base.url"

    @get:JvmName("apiBaseUrl")
    val apiBaseUrl: String get() = unnamed.apiBaseUrl

    fun getBaseUrl(): String = unnamed.apiBaseUrl

    fun getApiBaseUrl(): String = unnamed.apiBaseUrl
}
private val networkModule = module {
    single { HttpClientFactory.create() }
}

private val appModule = module {
    // Koin binds this single under ContactUsLocalStore, the cast's type.
    single { ConnectivityChecker(get()) as ContactUsLocalStore }
}

val koinModules = listOf(appModule, networkModule)
