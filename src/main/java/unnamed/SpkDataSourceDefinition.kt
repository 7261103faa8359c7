/*
 * Builds the SPKDataSource Retrofit service from the scoped OkHttpClient, ApiConfig's base URL and
 * a Gson converter. SpkDataSourceModule registers it as a single, so one service is shared.
 */
package unnamed

import org.koin.core.scope.Scope
import id.co.sellara.mitsubishimotors.features.spktracker.source.SPKDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal val spkDataSourceDefinition = object : (Scope, ParametersHolder) -> SPKDataSource {
    override fun invoke(scope: Scope, holder: ParametersHolder): SPKDataSource {
        val client: OkHttpClient = scope.get(OkHttpClient::class, null, null)
        // Retrofit rejects a base URL that does not end in a slash.
        val baseUrl = ApiConfig.getApiBaseUrl()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SPKDataSource::class.java)
    }
}
