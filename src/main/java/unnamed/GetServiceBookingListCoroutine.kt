package unnamed

/**
 * Named class for getListServiceBooking coroutine
 */
class GetServiceBookingListCoroutine(
    private val vm: RealtimeBookingViewModel,
    private val limit: Int?
) {
    suspend operator fun invoke(pendingInput: String) {
        // The value is the booking status filter; null is sent as status 0.
        val result = vm.repository.fetchServiceBookings(
            pendingInput,
            status = limit ?: 0
        )
        vm.handleApiResponse(result, BookingListSuccessHandler(vm))
    }
}
