package unnamed

/**
 * Named class for getListServiceBooking coroutine
 */
class GetServiceBookingListCoroutine(
    private val vm: RealTimeServiceBookingViewModel,
    private val limit: Int?
) {
    suspend operator fun invoke(pendingInput: String) {
        // A null limit is sent as 0. For example, GetServiceBookingListCoroutine(vm, null)
        // requests limit 0.
        val result = vm.getRepository().fetchServiceBookingList(
            pendingInput,
            limit = limit ?: 0
        )
        vm.handleApiResultSimple(result, BookingListSuccessHandler(vm))
    }
}
