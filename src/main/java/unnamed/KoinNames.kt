package unnamed

// Koin's own classes (io.insert-koin 2.2.3) under the names the code gives them.
typealias ParametersHolder = org.koin.core.parameter.DefinitionParameters
typealias InjectionParameters = org.koin.core.parameter.DefinitionParameters
typealias KoinApplication = org.koin.core.KoinApplication
typealias KoinContext = org.koin.core.context.KoinContext
typealias DefaultKoinContext = org.koin.core.context.GlobalContext

typealias DiagnosticReason = org.koin.core.qualifier.Qualifier
typealias DiagnosticContext<T> = org.koin.core.definition.BeanDefinition<T>

/** Koin's root-scope qualifier, which ModuleBuilder (the mirror of Koin's Module) asks for under this name. */
object DefaultJustificationProvider {
    fun create(): DiagnosticReason = org.koin.core.scope.ScopeDefinition.ROOT_SCOPE_QUALIFIER
}
