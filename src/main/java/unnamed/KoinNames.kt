package unnamed

// Koin's own classes (io.insert-koin 2.2.3) under the names the code gives them.
typealias ParametersHolder = org.koin.core.parameter.DefinitionParameters
typealias KoinApplication = org.koin.core.KoinApplication
typealias KoinContext = org.koin.core.context.KoinContext
