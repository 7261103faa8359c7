/*
 * Obtains a CreditSimulationViewModel for the fragment by passing the stored owner, the three
 * producer lambdas and the view model class to the fragment's getViewModel extension. The
 * producers are handed over uncalled, so whatever they return is read inside getViewModel on each
 * invoke.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class TradeInViewModelFactory(
    private val fragment: Fragment,
    private val owner: ViewModelOwner,
    private val ownerProducer:() -> ViewModelStoreOwner,
    private val storeProducer:() -> ViewModelStore,
    private val extrasProducer:() -> CreationExtras
) : () -> CreditSimulationViewModel {
    override fun invoke(): CreditSimulationViewModel {
        return fragment.getViewModel<CreditSimulationViewModel>(
            owner,
            ownerProducer,
            storeProducer,
            CreditSimulationViewModel::class,
            extrasProducer
        )
    }
}
