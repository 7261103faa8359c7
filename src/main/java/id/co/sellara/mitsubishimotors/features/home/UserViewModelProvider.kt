/*
 * Resolves a UserViewModel on every invoke by passing the activity, the owner, and the qualifier,
 * extras and parameter provider functions to getViewModel along with the UserViewModel class.
 */
package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import unnamed.UserViewModel
import unnamed.ViewModelOwner
import unnamed.getViewModel

internal class UserViewModelProvider(
    val activity: ComponentActivity,
    val owner: ViewModelOwner,
    val qualifierProvider: ()->Any?,
    val extrasProvider: ()->Any?,
    val parametersProvider: ()->Any?
) : ()-> UserViewModel {
    override fun invoke(): UserViewModel {
        return getViewModel(activity, owner, qualifierProvider, extrasProvider, UserViewModel::class, parametersProvider)
    }
}
