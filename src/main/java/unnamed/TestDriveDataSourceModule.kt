@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Koin 2 keeps a module's rootScope and definitions internal

package unnamed

import org.koin.core.module.addDefinition

import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveDataSource
import kotlin.reflect.KClass

object TestDriveDataSourceModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        return configureModule(module)
    }

    /**
     * Registers one TestDriveDataSource as a single in the root scope, with no qualifier or
     * secondary types, so every lookup shares it.
     */
    fun configureModule(module: Module) {
        val definition = TestDriveDataSourceDefinition
        val options = module.makeOptions(false, false)
        val defaultQualifier = DefaultQualifier
        val scopeQualifier = module.rootScope
        val secondaries: List<KClass<*>> = emptyList()
        module.definitions.addDefinition(BeanDefinition(scopeQualifier, TestDriveDataSource::class, null, definition, BeanKind.Single, secondaries, options))
    }
}
