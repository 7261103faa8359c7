/*
 * Stores a fetched booking list on the view model and sets _isPlateNumberChecking2 to true when
 * that list is null or empty.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeServiceBookingModel

/**
 * Success handler for booking list
 */
class BookingListSuccessHandler(
    private val vm: RealtimeBookingViewModel
) : (List<RealtimeServiceBookingModel.Data>?) -> Unit {
    override fun invoke(data: List<RealtimeServiceBookingModel.Data>?) {
        vm._isPlateNumberChecking2.value = data.isNullOrEmpty()
        // A null list keeps the previous booking list, while an empty list replaces it.
        data?.let { vm._bookingList.value = it }
    }
}
