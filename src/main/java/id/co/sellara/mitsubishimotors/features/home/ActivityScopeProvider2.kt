package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import unnamed.ActivityOwnerHolder
import unnamed.getInstance

internal class ActivityScopeProvider2(val activity: ComponentActivity) : ()-> ActivityOwnerHolder {
    override fun invoke() : ActivityOwnerHolder {
        // Same call as ActivityScopeProvider: the activity fills both arguments.
        return ActivityOwnerHolder.getInstance(activity, activity)
    }
}
