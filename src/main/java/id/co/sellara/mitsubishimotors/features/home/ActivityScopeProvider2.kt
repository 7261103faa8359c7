/*
 * Returns a ViewModelOwner that passes the activity as both arguments, so view models resolved
 * through it belong to that activity.
 */
package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ViewModelOwner

internal class ActivityScopeProvider2(val activity: ComponentActivity) : ()-> ViewModelOwner {
    override fun invoke() : ViewModelOwner {
        return ViewModelOwner.from(activity, activity)
    }
}
