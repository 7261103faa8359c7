/*
 * Produces a view model on each invoke by passing the fragment, the owner and the three producer
 * lambdas to getViewModel, always with UrlShortenerViewModel as the class. It stores no created
 * instance, so any reuse of an earlier view model depends on getViewModel and the store it gets.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelLazyFactory (
        private val fragment: Fragment,
        private val owner: ValueProvider,
        private val ownerProducer: () -> ViewModelStoreOwner,
        private val storeProducer: () -> ViewModelStore,
        private val factoryProducer: () -> ViewModelProvider.Factory,
) : Function0<ViewModel> {
        /**
         * The producers are handed over uncalled, and factoryProducer goes in as the factory
         * argument.
         */
        override fun invoke(): ViewModel {
                return getViewModel(
                        fragment = fragment,
                        owner = owner,
                        ownerProducer = ownerProducer,
                        storeProducer = storeProducer,
                        factory = factoryProducer,
                        viewModelClass = UrlShortenerViewModel::class,
                )
        }
}
