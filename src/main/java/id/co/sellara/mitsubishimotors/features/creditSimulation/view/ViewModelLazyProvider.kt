/*
 * Resolves the CreditSimulationViewModel for an activity. It passes the stored owner and producer
 * lambdas, unchanged, to getViewModel together with the view model class.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import androidx.activity.ComponentActivity
import unnamed.CreditSimulationViewModel
import unnamed.ViewModelOwner
import unnamed.getViewModel

class ViewModelLazyProvider(
    private val activity: ComponentActivity,
    private val owner: ViewModelOwner?,
    private val factoryProducer: (() -> Any?)?,
    private val extrasProducer: (() -> ViewModelOwner)?,
    private val ownerFactoryProducer: (() -> Any?)?
) : () -> CreditSimulationViewModel {
    /**
     * Every call goes to getViewModel again. Any owner or producer that is null is passed through
     * as null.
     */
    override fun invoke(): CreditSimulationViewModel = getViewModel(
        activity,
        owner,
        factoryProducer,
        extrasProducer,
        CreditSimulationViewModel::class,
        ownerFactoryProducer
    )
}
