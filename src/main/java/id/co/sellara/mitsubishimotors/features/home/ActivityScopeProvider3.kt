/*
 * Each call builds a fresh ViewModelOwner from the activity, which is used both as the store owner
 * and as the state registry owner.
 */
package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.ViewModelOwner

internal class ActivityScopeProvider3(val activity: ComponentActivity) : ()-> ViewModelOwner {
    override fun invoke() : ViewModelOwner {
        return ViewModelOwner.from(activity, activity)
    }
}
