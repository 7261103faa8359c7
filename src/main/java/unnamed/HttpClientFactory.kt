/*
 * Builds an OkHttp client with 120-second connect and read timeouts and a logging interceptor that
 * logs nothing; each create call returns a new client.
 */
package unnamed

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object HttpClientFactory {
    fun create(): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // Level NONE keeps the interceptor in the chain but silent.
        logging.level = HttpLoggingInterceptor.Level.NONE
        return OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
    }
}
