/*
 * Supplies three Koin module definitions, one per NavigationTabs override, each built by passing
 * buildModule a private function object that adds one declaration to the given Module. The data
 * source declaration wraps an OkHttpClient from the container in a Retrofit client. The repository
 * resolves that data source and a state manager with get(), and the view model resolves the
 * repository, so these modules resolve only when loaded together.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.cancelbooking.CancelBookingDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Dependency modules of the cancel booking feature: data source, repository and view model.
object CancelBookingModules : NavigationTabs() {
    override fun getFirstTab(): Module {
        return buildModule(moduleDeclaration = DataSourceModule)
    }

    override fun getSecondTab(): Module {
        return buildModule(moduleDeclaration = DomainModule)
    }

    override fun getOptionalTab(): Module {
        return buildModule(moduleDeclaration = ViewModelModule)
    }

    private object DataSourceModule: Function1<Module, Unit> {
        private fun defineModule(module: Module) {
            module.run {
                single {
                    // Must already be declared in a loaded module, or building this single fails.
                    val client = get<OkHttpClient>()
                    val retrofit = Retrofit.Builder()
                        .baseUrl(ApiConfig.getApiBaseUrl())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                    // Registers the Retrofit-generated implementation of the
                    // CancelBookingDataSource interface.
                    retrofit.create(CancelBookingDataSource::class.java)
                }
            }
        }

        override fun invoke(module: Module) = defineModule(module)
    }

    private object DomainModule: Function1<Module, Unit> {
        private fun defineModule(module: Module) {
            module.run {
                single {
                    // Its dataSource argument resolves to the Retrofit instance registered by
                    // DataSourceModule.
                    CancelBookingRepository(
                        dataSource = get(),
                        stateManager = get()
                    )
                }
            }
        }

        override fun invoke(module: Module) = defineModule(module)
    }

    private object ViewModelModule: Function1<Module, Unit> {
        private fun defineModule(module: Module) {
            module.run {
                viewModel {
                    CancelBookingViewModel(repository = get())
                }
            }
        }

        override fun invoke(module: Module) = defineModule(module)
    }
}
