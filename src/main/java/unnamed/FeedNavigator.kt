/*
 * Navigation contract for a feed screen. Implementers open the feed, events, gallery, dealers and
 * booking from a Context, or open a URL string or a detail screen for a car, event or banner data
 * item.
 */
package unnamed

import android.content.Context

import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel

interface FeedNavigator {
    fun openFeed(context: Context)
    fun openUrl(context: Context,data: String)
    fun openEvents(context: Context)
    fun openCarDetail(context: Context,data: CarModel.Data)
    fun openEventDetail(context: Context,data: EventModel.Data)
    fun openBannerDetail(context: Context,data: BannerModel.Data)
    fun openGallery(context: Context)
    fun openDealers(context: Context)
    fun openBooking(context: Context)
}
