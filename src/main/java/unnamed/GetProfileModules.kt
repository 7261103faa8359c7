/*
 * Registers the Koin definitions for the get-profile feature. One module builds a Retrofit client
 * on the shared OkHttpClient with Gson conversion and creates the GetProfileDataSource from it.
 * The other builds a GetProfileRepository, and modules lists both so they load together.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getprofile.GetProfileDataSource
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GetProfileModules {
        val dataSourceModule = module {
                single {
                        // Resolved from the Koin graph, so another loaded module must define an
                        // OkHttpClient or this single fails on first use.
                        val okHttpClient = get<OkHttpClient>()
                        val retrofit = Retrofit.Builder()
                                .baseUrl(ApiUrl)
                                .client(okHttpClient)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build()
                        retrofit.create(GetProfileDataSource::class.java)
                }
        }

        val repositoryModule = module {
                single {
                        GetProfileRepository(get(), get())
                }
        }

        val modules = listOf(
                dataSourceModule,
                repositoryModule
        )
}
