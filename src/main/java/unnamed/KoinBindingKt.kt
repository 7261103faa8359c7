package unnamed

import kotlin.reflect.KClass as KeyedLookup

/**
 * Adds clazz to the secondary types and returns the same definition, so calls can be chained.
 */
infix fun <T> BeanDefinition<T>.bindTo(clazz : KeyedLookup<*>) : BeanDefinition<T> {
    this.secondaryTypes = CollectionUtils3.plus(this.secondaryTypes, clazz)
    return this
}
