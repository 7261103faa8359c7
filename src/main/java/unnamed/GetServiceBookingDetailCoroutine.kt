/*
 * Fetches one booking's detail from the view model's repository by bookingId and routes the result
 * through handleApiResponse to ServiceBookingDetailSuccessHandler.
 */
package unnamed

/**
 * Named class for getDetail coroutine
 */
class GetServiceBookingDetailCoroutine(
    private val vm: RealtimeBookingViewModel,
    private val bookingId: Int
) {
    suspend operator fun invoke(pendingInput: String) {
        val result = vm.repository.fetchBookingDetail(pendingInput, bookingId)
        vm.handleApiResponse(result, ServiceBookingDetailSuccessHandler(vm))
    }
}
