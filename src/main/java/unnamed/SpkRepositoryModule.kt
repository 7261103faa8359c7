@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Koin 2 keeps a module's rootScope and definitions internal

package unnamed

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.addDefinition

// Registers the repository as a single definition.
internal fun Module.spkRepositoryModule() {
    val options = makeOptions(false, false)
    // All five view model definitions resolve this repository type.
    val definition = BeanDefinition(rootScope, SpkRemoteRepository::class, null, spkRepositoryDefinition, Kind.Single, emptyList(), options)
    definitions.addDefinition(definition)
}
