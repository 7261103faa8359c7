/*
 * Resolves a WarrantyViewModel on every invoke by passing the activity, the owner, and the
 * qualifier, extras and parameter provider functions to getViewModel along with the
 * WarrantyViewModel class.
 */
package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import unnamed.ViewModelOwner
import unnamed.WarrantyViewModel
import unnamed.getViewModel

internal class WarrantyViewModelProvider(
    val activity: ComponentActivity,
    val owner: ViewModelOwner,
    val qualifierProvider: ()->Any?,
    val extrasProvider: ()->Any?,
    val parametersProvider: ()->Any?
) : ()-> WarrantyViewModel {
    override fun invoke(): WarrantyViewModel {
        return getViewModel(activity, owner, qualifierProvider, extrasProvider, WarrantyViewModel::class, parametersProvider)
    }
}
