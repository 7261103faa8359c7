/*
 * Koin factory function for ProfileTestDriveViewModel, built from the TestDriveRepository and
 * GetVehicleRepository in the scope. GetVehicleRepository is not among the modules in
 * TestDriveModuleSet.
 */
package unnamed

import org.koin.core.scope.Scope

object TestDriveViewModelDefinition : (Scope, ParametersHolder) -> ProfileTestDriveViewModel {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ProfileTestDriveViewModel {
        return ProfileTestDriveViewModel(scope.get(TestDriveRepository::class, null, null), scope.get(GetVehicleRepository::class, null, null))
    }
}
