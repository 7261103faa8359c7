/*
 * Dialog callback that finishes the home activity, whichever dialog triggered it.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.content.DialogInterface

internal class FinishActivityListener(val activity: HomeActivity) : (DialogInterface)->Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.finish()
    }
}
