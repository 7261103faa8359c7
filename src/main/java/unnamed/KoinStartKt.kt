package unnamed

/**
 * Koin API entry point
 *
 * Starts Koin in the given context
 */
fun startKoinWith(
    koinContext: KoinContext = DefaultKoinContext,
    appDeclaration: KoinApplication.() -> Unit
): KoinApplication =
    org.koin.core.context.startKoin(koinContext, appDeclaration)
