/*
 * Appends a KClass to a Koin definition's secondary types, then returns that definition.
 */
package unnamed

import kotlin.reflect.KClass
import org.koin.core.definition.BeanDefinition

infix fun <T> BeanDefinition<T>.bindTo(clazz : KClass<*>) : BeanDefinition<T> {
    this.secondaryTypes = this.secondaryTypes + clazz
    return this
}
