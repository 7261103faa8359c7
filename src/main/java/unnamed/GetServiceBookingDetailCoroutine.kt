package unnamed

/**
 * Named class for getDetail coroutine
 */
class GetServiceBookingDetailCoroutine(
    private val vm: RealTimeServiceBookingViewModel,
    private val bookingId: Int
) {
    suspend operator fun invoke(pendingInput: String) {
        // pendingInput is passed first, with the bookingId fixed at construction.
        val result = vm.getRepository().fetchBookingDetail(pendingInput, bookingId)
        vm.handleApiResultSimple(result, ServiceBookingDetailSuccessHandler(vm))
    }
}
