@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Koin 2 keeps a module's rootScope and definitions internal

package unnamed

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.addDefinition

import id.co.sellara.mitsubishimotors.features.spktracker.source.SPKDataSource

// Registers the data source as a single definition.
internal fun Module.spkDataSourceModule() {
    val options = makeOptions(false, false)
    // The repository definition resolves this type, so it must stay registered.
    val definition = BeanDefinition(rootScope, SPKDataSource::class, null, spkDataSourceDefinition, Kind.Single, emptyList(), options)
    definitions.addDefinition(definition)
}
