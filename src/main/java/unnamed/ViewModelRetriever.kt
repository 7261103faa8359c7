/*
 * When invoked, asks getViewModel for a BetterModeViewModel and passes the fragment, owner,
 * qualifier, owner producer and parameters through unchanged.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

class ViewModelRetriever(private val fragment: Fragment, private val owner: ValueProvider, private val qualifier: () -> Any, private val ownerProducer: () -> Any, private val parameters: () -> Any) : () -> ViewModel {
    override fun invoke(): ViewModel {
        return getViewModel(
            fragment,
            owner,
            qualifier,
            ownerProducer,
            BetterModeViewModel::class,
            parameters
        )
    }
}
