package unnamed

import android.content.ComponentCallbacks

class ComponentGetDependency(private val callbacks: ComponentCallbacks, private val qualifier: ValueProvider, private val parameters: () -> Any) : () -> Any {
    override fun invoke(): Any {
        // Resolves NavigationRouter from the root scope each time this is invoked.
        return callbacks.getKoin()._registry._rootScope.resolve(NavigationRouter::class, qualifier, parameters)
    }
}
