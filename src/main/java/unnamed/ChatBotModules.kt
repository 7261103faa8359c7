/*
 * Koin modules that build two Retrofit services, a chat repository that uses them, and two view
 * models. The chat service uses Retrofit's default client, with a base URL from a system property
 * or a fixed host. The other service uses the injected OkHttpClient, a fixed API base URL and
 * MapsHostRedirect, so maps calls can be rerouted at run time.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.chatbot.data.source.ChatBotDataSource
import id.co.sellara.mitsubishimotors.features.chatbot.data.source.QiscusDataSource
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** System properties that point the chat service and the Google Maps calls elsewhere (tests: a local server). */
const val QISCUS_URL_SETTING = "qiscus.base.url"
const val MAPS_URL_SETTING = "maps.base.url"

/** Sends the data source's absolute maps.googleapis.com calls to the maps.base.url setting when it is set. */
object MapsHostRedirect : okhttp3.Interceptor {
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
        // toHttpUrlOrNull yields null for an unset or unparsable setting, and then the request
        // passes through unchanged.
        val target = System.getProperty(MAPS_URL_SETTING)?.toHttpUrlOrNull()
        val url = chain.request().url
        // Only this exact host is moved, so calls to the main API base URL are never touched.
        if (target == null || url.host != "maps.googleapis.com") return chain.proceed(chain.request())
        val moved = url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
        return chain.proceed(chain.request().newBuilder().url(moved).build())
    }
}

object ChatBotModules {
    private val dataSourceModule = module {
        single<QiscusDataSource> {
            // Retrofit rejects a base URL with a path that does not end in "/", so an overriding
            // property value must follow that rule.
            val retrofit = Retrofit.Builder()
                    .baseUrl(System.getProperty(QISCUS_URL_SETTING) ?: "https://qismo.qiscus.com/")
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            retrofit.create(QiscusDataSource::class.java)
        }
        single<ChatBotDataSource> {
            // newBuilder derives a client that shares the injected client's settings, so the
            // redirect is added for this service alone.
            val mClient = get<OkHttpClient>()
            val baseUrl = ApiConfig.apiBaseUrl
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(mClient.newBuilder().addInterceptor(MapsHostRedirect).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            retrofit.create(ChatBotDataSource::class.java)
        }
    }

    private val chatRepositoryModule = module {
        single {
            // All four dependencies are resolved by type from these modules or others loaded with
            // them.
            ChatBotRepository(get(), get(), androidApplication(), get())
        }
    }
    private val viewModelModule = module {
        viewModel { ChatBotRoomViewModel(get()) }
        viewModel { ShareLocationViewModel(get()) }
    }

    val modules = listOf(
            dataSourceModule,
            chatRepositoryModule,
            viewModelModule
    )
}
