/*
 * Koin factory function for TestDriveDataSource. It takes the OkHttpClient registered in the
 * scope, builds a Retrofit instance on ApiConfig's base URL with a Gson converter, and returns
 * Retrofit's implementation of the interface. The parameters holder is not used.
 */
package unnamed

import org.koin.core.scope.Scope
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TestDriveDataSourceDefinition : (Scope, ParametersHolder) -> TestDriveDataSource {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TestDriveDataSource {
        val okHttpClient: OkHttpClient = scope.get(OkHttpClient::class, null, null)
        val builder = Retrofit.Builder()
        // Retrofit.Builder.baseUrl rejects a URL whose path does not end in a slash, so the build
        // fails here if the configured value lacks one.
        val baseUrl: String = ApiConfig.getApiBaseUrl()
        return builder.baseUrl(baseUrl).client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).build().create(TestDriveDataSource::class.java)
    }
}
