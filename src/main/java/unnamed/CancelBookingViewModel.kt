/*
 * Loads the cancellation reasons for a booking type and submits a chosen reason, publishing the
 * outcomes through a LiveData of sealed states. Both calls show loading first. Each passes the
 * repository result to an inherited handler, whose lambda sets the state. Submission runs inside
 * runWithToken, which hands a token to the repository as `it`. Both calls need a non-null booking
 * type, or requireNotNull throws IllegalArgumentException.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.cancelbooking.model.CancelBookingReasonModel
import id.co.sellara.mitsubishimotors.features.cancelbooking.model.PostReasonModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class CancelBookingViewModel(
    private val repository: CancelBookingRepository
) : SessionViewModel(CachePrefs.instance.getSessionToken(), CachePrefs.instance) {

    sealed class CancelBookingState {
        class ReasonsLoaded(val reasons: List<CancelBookingReasonModel.Data>) : CancelBookingState()
        /**
         * isError is a plain constructor parameter, not a property, so observers can tell the
         * outcome only by the state's type.
         */
        class ReasonSubmitted(isError: Boolean) : CancelBookingState()
    }

    private val mutableState = MutableLiveData<CancelBookingState>()
    val state: LiveData<CancelBookingState> = mutableState

    suspend fun loadCancelReason(bookingType: String?) {
        showLoading()
        requireNotNull(bookingType) { "type must be not null" }
        repository.getReasonList(bookingType).also { result ->
            handleResultAndLoading(result) { data: List<CancelBookingReasonModel.Data>? ->
                data?.let {
                    // Runs only for non-null data, so a null list leaves state unchanged, while an
                    // empty list still emits ReasonsLoaded.
                    mutableState.value = CancelBookingState.ReasonsLoaded(it)
                }
            }
        }
    }

    suspend fun submitCancelReason(
        bookingType: String?,
        bookingId: String,
        params: PostReasonModel
    ) {
        requireNotNull(bookingType) { "type must be not null" }

        // Remark is built from the reason id and name
        val remark = arrayListOf(
            ModelSalt(FormFieldKeys.instance.reasonId, params.reason_id),
            ModelSalt(FormFieldKeys.instance.reasonName, params.reason_name)
        ).toSaltString()

        // copy keeps every other field of params and replaces only c with the remark string.
        val param = params.copy(
            c = remark
        )

        // The token arrives as `it` and is passed as the first argument to cancelBooking.
        runWithToken {
            showLoading()

            // Only the exact string "test-drive" selects TEST_DRIVE_TYPE; any other value, such as
            // "Test-Drive", is sent as SERVICE_BOOKING_TYPE.
            when (bookingType) {
                "test-drive" -> {
                    repository.cancelBooking(
                        it,
                        CancelBookingRepository.TEST_DRIVE_TYPE,
                        bookingId,
                        param
                    )
                }
                else -> {
                    repository.cancelBooking(
                        it,
                        CancelBookingRepository.SERVICE_BOOKING_TYPE,
                        bookingId,
                        param
                    )
                }
            }.also { result ->
                handleResultAndHideLoading(result) { _: Any?, message: String ->
                    errorEvent.value = ResultEvent.Success(message)
                    // The server's message goes out on errorEvent as well as through state.
                    mutableState.value = CancelBookingState.ReasonSubmitted(true)
                }
            }
        }
    }
}
