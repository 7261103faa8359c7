/*
 * Registers one shared BengkelSiagaDataSource in the module builder, created as a Retrofit proxy
 * over the container's OkHttpClient.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.bengkelsiaga.data.BengkelSiagaDataSource
import okhttp3.OkHttpClient
import unnamed.Module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object BengkelSiagaDataSourceModule {

    fun declareDataSourceModule(moduleBuilder: Module) {
        with(moduleBuilder) {
            single<BengkelSiagaDataSource> {
                val client = get<OkHttpClient>()
                // Relative paths in the interface resolve against ApiConfig.apiBaseUrl, and Gson
                // converts request and response bodies.
                val retrofit = Retrofit.Builder().baseUrl(ApiConfig.apiBaseUrl).client(client).addConverterFactory(
                        GsonConverterFactory.create()).build()
                retrofit.create(BengkelSiagaDataSource::class.java)
            }
        }
    }
}
