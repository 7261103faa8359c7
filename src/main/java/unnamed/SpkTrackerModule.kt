/*
 * Splits registration into three Koin modules: data source, repository, view models. Each getter
 * builds a new module.
 */
package unnamed

import org.koin.dsl.module

internal object SpkTrackerModule : ModuleProvider() {
    override val firstTab: Module get() = module(false, false) { spkDataSourceModule() }
    override val secondTab: Module get() = module(false, false) { spkRepositoryModule() }
    override val optionalTab: Module get() = module(false, false) { spkViewModelsModule() }
}
