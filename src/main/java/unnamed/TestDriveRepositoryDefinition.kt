/*
 * Koin factory function that builds TestDriveRepository from the TestDriveDataSource and
 * NetworkStateManager found in the scope. Koin throws if either one is not registered.
 */
package unnamed

import org.koin.core.scope.Scope
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveDataSource

object TestDriveRepositoryDefinition : (Scope, ParametersHolder) -> TestDriveRepository {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TestDriveRepository {
        return TestDriveRepository(scope.get(TestDriveDataSource::class, null, null), scope.get(NetworkStateManager::class, null, null))
    }
}
