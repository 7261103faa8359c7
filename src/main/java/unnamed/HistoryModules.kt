package unnamed

/** Koin modules MyApp joins as HistoryModules.modules; the feature gives its layers by overriding ModuleProvider's forms. */
object HistoryModules : ModuleProvider()
