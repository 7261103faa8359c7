package unnamed

/** Koin modules MyApp joins as LoginModules.modules; the feature gives its layers by overriding ModuleProvider's forms. */
object LoginModules : ModuleProvider()
