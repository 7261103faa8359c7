package unnamed

import org.koin.core.definition.BeanDefinition

/**
 * Indicate that bean definition is viewModel definition
 */
internal fun BeanDefinition<*>.setIsViewModel() {
    // Readers must look up the same "isViewModel" key.
    properties.set("isViewModel", true)
}
