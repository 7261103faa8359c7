package unnamed

import androidx.lifecycle.ViewModel
import org.koin.core.definition.Definition
import org.koin.androidx.viewmodel.dsl.viewModel as koinViewModel

/** Koin 2's single and viewModel under the names some feature modules declare them with. */
inline fun <reified T> Module.declareSingle(noinline definition: Definition<T>) = single(definition = definition)

inline fun <reified T : ViewModel> Module.declareViewModel(noinline definition: Definition<T>) = koinViewModel(definition = definition)

/** Koin 2's definition types under the names the feature modules that register definitions by hand use. */
typealias BeanDefinition<T> = org.koin.core.definition.BeanDefinition<T>
typealias BeanKind = org.koin.core.definition.Kind

/** The root-scope qualifier. */
val DefaultQualifier: org.koin.core.qualifier.Qualifier get() = org.koin.core.scope.ScopeDefinition.ROOT_SCOPE_QUALIFIER

/** Flags a definition as a view model, as Koin's viewModel DSL does. */
fun BeanDefinition<*>.markAsViewModel() = properties.set(org.koin.androidx.viewmodel.dsl.ATTRIBUTE_VIEW_MODEL, true)
