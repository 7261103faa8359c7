package unnamed

/** Koin modules MyApp joins as PaymentModules.modules; the feature gives its layers by overriding ModuleProvider's forms. */
object PaymentModules : ModuleProvider()
