/*
 * Declares the Koin definitions for the vehicle feature as three modules returned by the
 * NavigationTabs overrides. The first provides a single Retrofit-backed VehicleDataSource, the
 * second a single VehicleRepository, and the third five view models. Each module body is a private
 * object over Module, and each definition is a private factory object given the scope and
 * parameters. Later definitions resolve earlier ones from the scope. The repository also needs a
 * NetworkStateManager, and two view models need a SharedRepository, so those must be defined in
 * some other loaded module or resolution throws.
 */
package unnamed

import org.koin.core.scope.Scope
import id.co.sellara.mitsubishimotors.features.vehicle.source.VehicleDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object VehicleModules : NavigationTabs() {
    override fun getFirstTab() = buildModule(override = false, createdAtStart = false) { VehicleDataSourceModule(this) }

    override fun getSecondTab() = buildModule(override = false, createdAtStart = false) { VehicleRepositoryModule(this) }

    override fun getOptionalTab() = buildModule(override = false, createdAtStart = false) { ViewModelModule(this) }

    private object VehicleDataSourceModule : Function1<Module, UnitValue> {
        override fun invoke(module: Module): UnitValue {
            // Registered with single, so the factory runs once and every consumer shares the same
            // Retrofit proxy.
            module.single<VehicleDataSource>(definition = VehicleDataSourceFactory)
            return UnitValue
        }

        private object VehicleDataSourceFactory : TwoParamFunction<Scope, ParametersHolder, VehicleDataSource> {
            override fun invoke(
                scope: Scope,
                parameters: ParametersHolder,
            ): VehicleDataSource {
                // The OkHttpClient is looked up with no qualifier and no parameters, so it must be
                // defined elsewhere in the container or the lookup throws.
                val client: OkHttpClient = scope.get(OkHttpClient::class, null, null)
                // The base URL is read only when the singleton is first built, so later changes
                // aren't seen by this data source. Retrofit also rejects a base URL whose path
                // doesn't end in a slash.
                val baseUrl = ApiConfig.getApiBaseUrl()

                val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                // create returns a proxy that turns VehicleDataSource's annotated methods into
                // HTTP calls whose JSON bodies are converted by Gson.
                return retrofit.create(VehicleDataSource::class.java)
            }
        }
    }

    private object VehicleRepositoryModule : Function1<Module, UnitValue> {
        override fun invoke(module: Module): UnitValue {
            // This one repository instance is shared by all five view models defined below.
            module.single<VehicleRepository>(definition = VehicleRepositoryFactory)
            return UnitValue
        }

        private object VehicleRepositoryFactory : TwoParamFunction<Scope, ParametersHolder, VehicleRepository> {
            override fun invoke(
                scope: Scope,
                parameters: ParametersHolder,
            ): VehicleRepository {
                return VehicleRepository(
                    scope.get(VehicleDataSource::class, null, null),
                    scope.get(NetworkStateManager::class, null, null),
                )
            }
        }
    }

    private object ViewModelModule : Function1<Module, UnitValue> {
        override fun invoke(module: Module): UnitValue {
            // viewModel definitions make an instance per ViewModel owner rather than a singleton,
            // and none of these factories reads the passed parameters.
            module.viewModel<VehicleViewModel>(definition = VehicleViewModelFactory)
            module.viewModel<VinSearchViewModel>(definition = VinSearchViewModelFactory)
            module.viewModel<VehicleSignatureViewModel>(definition = VehicleSignatureViewModelFactory)
            module.viewModel<PdiPktViewModel>(definition = PdiPktViewModelFactory)
            module.viewModel<HomeViewModel>(definition = HomeViewModelFactory)
            return UnitValue
        }

        private object VehicleViewModelFactory : TwoParamFunction<Scope, ParametersHolder, VehicleViewModel> {
            override fun invoke(
                scope: Scope,
                parameters: ParametersHolder,
            ): VehicleViewModel {
                // VehicleViewModel takes SharedRepository first, while HomeViewModel takes it
                // second, so keep each factory's order in step with its constructor.
                return VehicleViewModel(
                    scope.get(SharedRepository::class, null, null),
                    scope.get(VehicleRepository::class, null, null),
                )
            }
        }

        private object VinSearchViewModelFactory : TwoParamFunction<Scope, ParametersHolder, VinSearchViewModel> {
            override fun invoke(
                scope: Scope,
                parameters: ParametersHolder,
            ): VinSearchViewModel {
                return VinSearchViewModel(scope.get(VehicleRepository::class, null, null))
            }
        }

        private object VehicleSignatureViewModelFactory : TwoParamFunction<Scope, ParametersHolder, VehicleSignatureViewModel> {
            override fun invoke(
                scope: Scope,
                parameters: ParametersHolder,
            ): VehicleSignatureViewModel {
                return VehicleSignatureViewModel(scope.get(VehicleRepository::class, null, null))
            }
        }

        private object PdiPktViewModelFactory : TwoParamFunction<Scope, ParametersHolder, PdiPktViewModel> {
            override fun invoke(
                scope: Scope,
                parameters: ParametersHolder,
            ): PdiPktViewModel {
                return PdiPktViewModel(scope.get(VehicleRepository::class, null, null))
            }
        }

        private object HomeViewModelFactory : TwoParamFunction<Scope, ParametersHolder, HomeViewModel> {
            override fun invoke(
                scope: Scope,
                parameters: ParametersHolder,
            ): HomeViewModel {
                return HomeViewModel(
                    scope.get(VehicleRepository::class, null, null),
                    scope.get(SharedRepository::class, null, null),
                )
            }
        }
    }
}
