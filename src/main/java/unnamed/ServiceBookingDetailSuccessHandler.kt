/*
 * Stores a fetched booking detail in _bookingDetail on the view model;
 * GetServiceBookingDetailCoroutine supplies that detail. Null data leaves the stored detail
 * unchanged.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingDetailModel

/**
 * Success handler for service booking detail
 */
class ServiceBookingDetailSuccessHandler(
    private val vm: RealtimeBookingViewModel
) : (ServiceBookingDetailModel.Data?) -> Unit {
    override fun invoke(data: ServiceBookingDetailModel.Data?) {
        data?.let { vm._bookingDetail.value = it }
    }
}
