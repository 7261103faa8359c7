/*
 * Waits 300 ms, then opens the named community's detail through the activity's view model holder,
 * or shows the promo banner when the name is null or empty.
 */
package id.co.sellara.mitsubishimotors.features.home

import kotlinx.coroutines.delay

internal suspend fun deeplinkNavigationCoroutine(community: String?,
                                                activity: HomeActivity)

{
    delay(300L)
    if(community.isNullOrEmpty()) {
        activity.viewModelHolder.promoBanner()
    }else {
        activity.viewModelHolder.openCommunityDetail(community)
    }
}
