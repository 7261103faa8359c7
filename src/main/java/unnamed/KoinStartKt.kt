package unnamed

import org.koin.core.context.GlobalContext

/**
 * Koin API entry point
 *
 * Starts Koin in the given context
 */
fun startKoinWith(
    koinContext: KoinContext = GlobalContext,
    appDeclaration: KoinApplication.() -> Unit
): KoinApplication =
    org.koin.core.context.startKoin(koinContext, appDeclaration)
