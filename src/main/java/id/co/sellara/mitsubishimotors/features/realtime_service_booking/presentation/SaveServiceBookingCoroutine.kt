/*
 * Suspending extension that passes the booking post to summary.onSubmitServiceBooking, so callers
 * must run it inside a coroutine.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost

internal suspend fun RealTimeServiceBookingAddActivity.saveServiceBooking(serviceBookingPost: ServiceBookingPost) {
    summary.onSubmitServiceBooking(serviceBookingPost)
}
