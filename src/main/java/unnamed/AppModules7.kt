package unnamed

import id.co.sellara.mitsubishimotors.features.creditSimulation.source.CreditSimulationDataSource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AppModules7 : NavigationTabs() {

    override fun getFirstTab(): ModuleBuilder {
        return buildModule {
            // BeanKind.Single means this factory runs once and the same Retrofit service is reused
            // afterwards.
            val factoryFunction: (Scope, ParametersHolder) -> CreditSimulationDataSource = { scope, _ ->
                val okHttpClient = scope.get<OkHttpClient>()
                val baseUrl = ApiConfig.apiBaseUrl
                val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                retrofit.create(CreditSimulationDataSource::class.java)
            }

            val beanDefinition = BeanDefinition<CreditSimulationDataSource>(
                scope = getScope(),
                clazz = CreditSimulationDataSource::class,
                name = null,
                definition = factoryFunction,
                kind = BeanKind.Single,
                secondaryTypes = emptyList(),
                options = options(false, false)
            )
            getRegistry().declare(beanDefinition)
        }
    }

    override fun getSecondTab(): ModuleBuilder {
        return buildModule {
            // Both dependencies are resolved from the scope, so the data source from the first tab
            // and a network state manager must be declared. Otherwise creating the repository
            // fails.
            val factoryFunction: (Scope, ParametersHolder) -> CreditSimulationRepository = { scope, _ ->
                CreditSimulationRepository(
                    creditSimulationDataSource = scope.get(),
                    networkStateManager = scope.get()
                )
            }

            val beanDefinition = BeanDefinition<CreditSimulationRepository>(
                getScope(),
                CreditSimulationRepository::class,
                null,
                definition = factoryFunction,
                kind = BeanKind.Single,
                secondaryTypes = emptyList(),
                options = options(false, false)
            )
            getRegistry().declare(beanDefinition)
        }
    }

    override fun getOptionalTab(): ModuleBuilder {
        return buildModule {
            // Needs the credit simulation repository and a vehicle repository to be declared, or
            // the view model cannot be created.
            viewModel {
                CreditSimulationViewModel(
                    creditSimulationRepository = get(),
                    getVehicleRepository = get()
                )
            }
        }
    }

}
