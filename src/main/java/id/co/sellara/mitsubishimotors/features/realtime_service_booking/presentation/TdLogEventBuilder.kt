/*
 * Function object that appends four log parameters to the caller's list in place, always in this
 * order: the page name, the current user id from UserSession, and the post's vehicle and dealer
 * ids. Values are typed Any?, so nulls are added as they are.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import unnamed.Pair2
import unnamed.UserSession

class TdLogEventBuilder(private val post: ServiceBookingPost) : (MutableList<Pair2<String, Any?>>) -> Unit {

    private fun addLogParameters(params: MutableList<Pair2<String, Any?>>) {
        params.add(Pair2("current_page", "Service Booking"))
        params.add(Pair2("user_id", UserSession.instance.getUserId()))
        params.add(Pair2("user_vehicle", post.vehicle_id))
        params.add(Pair2("dealer_id", post.dealer_id))
    }

    override fun invoke(p1: MutableList<Pair2<String, Any?>>) {
        addLogParameters(p1)
    }


}
