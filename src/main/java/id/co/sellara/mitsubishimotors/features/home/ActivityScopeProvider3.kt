package id.co.sellara.mitsubishimotors.features.home

import androidx.activity.ComponentActivity
import unnamed.ActivityOwnerHolder
import unnamed.getInstance

internal class ActivityScopeProvider3(val activity: ComponentActivity) : ()-> ActivityOwnerHolder {
    override fun invoke() : ActivityOwnerHolder {
        // Identical to ActivityScopeProvider; the activity is both getInstance arguments.
        return ActivityOwnerHolder.getInstance(activity, activity)
    }
}
