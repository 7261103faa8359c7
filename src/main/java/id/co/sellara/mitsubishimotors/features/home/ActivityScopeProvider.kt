package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import unnamed.ActivityOwnerHolder
import unnamed.getInstance

internal class ActivityScopeProvider(val activity: ComponentActivity) : ()-> ActivityOwnerHolder {
    override fun invoke() : ActivityOwnerHolder {
        // The activity is passed as both arguments of getInstance.
        return ActivityOwnerHolder.getInstance(activity, activity)
    }
}
