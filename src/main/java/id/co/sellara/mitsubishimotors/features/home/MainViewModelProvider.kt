/*
 * Resolves a HomeViewModel on every invoke by passing the activity, the owner, and the qualifier,
 * extras and parameter provider functions to getViewModel along with the HomeViewModel class.
 */
package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import unnamed.HomeViewModel
import unnamed.ViewModelOwner
import unnamed.getViewModel

internal class MainViewModelProvider(
    val activity: ComponentActivity,
    val owner: ViewModelOwner,
    val qualifierProvider: ()->Any?,
    val extrasProvider: ()->Any?,
    val parametersProvider: ()->Any?
) : ()-> HomeViewModel {
    override fun invoke(): HomeViewModel {
        return getViewModel(activity, owner, qualifierProvider, extrasProvider, HomeViewModel::class, parametersProvider)
    }
}
