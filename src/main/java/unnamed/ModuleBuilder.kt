/*
 * Holds module-wide flags, the root scope qualifier, qualifiers and bean definitions, and derives
 * Options from them.
 */
package unnamed

import org.koin.core.definition.BeanDefinition
import org.koin.core.scope.ScopeDefinition

public class ModuleBuilder(
    val isCreatedAtStart: Boolean,
    val isOverride: Boolean
) {

    public val valueProvider : Qualifier = ScopeDefinition.ROOT_SCOPE_QUALIFIER
    public val valueProviders : ArrayList<Qualifier> = ArrayList()
    public val definitions : HashSet<BeanDefinition<*>> = HashSet()
    internal var loaded : Boolean = false

    public fun createOptions(
        isOverride: Boolean,
        isCreatedAtStart: Boolean = false
    ): Options {
        // Each flag is ORed with the builder's own, so a builder set to override gives override
        // even when the call passes false.
        return Options(
            this.isCreatedAtStart || isCreatedAtStart,
            this.isOverride || isOverride
        )
    }
}
