package unnamed

import unnamed.Module

/**
 * Declares the Bengkel Siaga repository as a single instance.
 */
internal object CancelBookingRepositoryModule {

    fun declareRepositoryModule(moduleBuilder: Module) {
        with(moduleBuilder) {
            single {
                // Both constructor arguments are resolved by type from other loaded modules.
                BengkelSiagaRepository(
                    get(),
                    get()
                )
            }
        }
    }
}
