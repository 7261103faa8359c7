/*
 * Supplies a Koin ViewModelOwner built from the activity, which serves as both its store owner and
 * its state registry owner.
 */
package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ViewModelOwner

internal class ActivityScopeProvider(val activity: ComponentActivity) : ()-> ViewModelOwner {
    override fun invoke() : ViewModelOwner {
        return ViewModelOwner.from(activity, activity)
    }
}
