/*
 * A dialog callback that ignores the dialog it gets and sends the stored activity to the login
 * deep link through NavigationUtils.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import android.content.DialogInterface
import unnamed.NavigationUtils

class LoginNavigationListener(private val activity: CreditSimulationActivity) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        NavigationUtils.navigate(activity, "sellara://login")
    }
}
