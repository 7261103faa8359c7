package unnamed

import id.co.sellara.mitsubishimotors.features.chatbot.data.source.ChatBotDataSource
import id.co.sellara.mitsubishimotors.features.chatbot.data.source.QiscusDataSource
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object AppModules3 {
    private val dataSourceModule = module {
        // Built without the shared OkHttpClient and with an RxJava call adapter, unlike the chat
        // bot source below.
        single<QiscusDataSource> {
            val retrofit = Retrofit.Builder()
                    .baseUrl("https://qismo.qiscus.com/")
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            retrofit.create(QiscusDataSource::class.java)
        }
        single<ChatBotDataSource> {
            // Koin resolves this lazily, so a missing OkHttpClient definition fails at first use,
            // not at startup.
            val mClient = get<OkHttpClient>()
            val baseUrl = ApiConfig.apiBaseUrl
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(mClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            retrofit.create(ChatBotDataSource::class.java)
        }
    }

    private val chatRepositoryModule = module {
        single {
            ChatBotRepository(get(), get(), androidApplication(), get())
        }
    }
    private val viewModelModule = module {
        viewModel { ChatBotRoomViewModel(get()) }
        viewModel { ShareLocationViewModel(get()) }
    }

    /**
     * Load these together with modules that provide the OkHttpClient and the other get()
     * arguments.
     */
    val modules = listOf(
            dataSourceModule,
            chatRepositoryModule,
            viewModelModule
    )
}
