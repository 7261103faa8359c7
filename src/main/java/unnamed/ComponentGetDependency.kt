/*
 * Resolves a NavigationRouter from the component's Koin container, using the provider's value as
 * the named qualifier and the lambda as definition parameters.
 */
package unnamed

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named

class ComponentGetDependency(private val callbacks: ComponentCallbacks, private val qualifier: ValueProvider, private val parameters: () -> Any) : () -> Any {
    override fun invoke(): Any {
        return callbacks.getKoin().get(NavigationRouter::class, named(qualifier.value), parameters as () -> DefinitionParameters)
    }
}
