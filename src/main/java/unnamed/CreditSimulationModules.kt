/*
 * Supplies the credit-simulation dependencies as three Koin modules through the NavigationTabs
 * overrides: a Retrofit-backed data source, a repository built on it, and the view model that uses
 * the repository. The first two are single-instance BeanDefinitions added by hand to each module's
 * definitions, while the view model uses the viewModel DSL.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Koin 2 keeps a module's rootScope and definitions internal

package unnamed

import org.koin.core.scope.Scope
import id.co.sellara.mitsubishimotors.features.creditSimulation.source.CreditSimulationDataSource
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.addDefinition
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object CreditSimulationModules : NavigationTabs() {

    override fun getFirstTab(): Module {
        // The factory ignores injection parameters and reads ApiConfig.apiBaseUrl when it runs,
        // not when this module is built.
        return buildModule {
            // Kind.Single means this factory runs once and the same Retrofit service is reused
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

            // The null qualifier and the empty secondary-type list mean this bean is found only by
            // its exact class, with no name.
            val beanDefinition = BeanDefinition<CreditSimulationDataSource>(
                rootScope,
                CreditSimulationDataSource::class,
                null,
                factoryFunction,
                Kind.Single,
                emptyList(),
                makeOptions(false, false)
            )
            definitions.addDefinition(beanDefinition)
        }
    }

    override fun getSecondTab(): Module {
        return buildModule {
            // Both arguments are resolved by type when the singleton is first requested: the data
            // source from getFirstTab's module, and the network state manager from whichever
            // loaded module provides one.
            val factoryFunction: (Scope, ParametersHolder) -> CreditSimulationRepository = { scope, _ ->
                CreditSimulationRepository(
                    remoteDataSource = scope.get(),
                    networkStateManager = scope.get()
                )
            }

            val beanDefinition = BeanDefinition<CreditSimulationRepository>(
                rootScope,
                CreditSimulationRepository::class,
                null,
                factoryFunction,
                Kind.Single,
                emptyList(),
                makeOptions(false, false)
            )
            definitions.addDefinition(beanDefinition)
        }
    }

    override fun getOptionalTab(): Module {
        return buildModule {
            viewModel {
                // Both constructor arguments are resolved by type from the loaded modules each
                // time Koin creates this view model.
                CreditSimulationViewModel(
                    repository = get(),
                    repositoryCar = get()
                )
            }
        }
    }

}
