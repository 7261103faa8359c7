/*
 * Each method hands one suspend call on CancelBookingDataSource to the inherited executeSafely and
 * returns its outcome as an ApiResult. The type argument picks which kind of booking is addressed.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.cancelbooking.CancelBookingDataSource
import id.co.sellara.mitsubishimotors.features.cancelbooking.model.CancelBookingReasonModel
import id.co.sellara.mitsubishimotors.features.cancelbooking.model.PostReasonModel

/**
 * CancelBookingRepository fetches the cancel reasons
 * and sends cancel booking requests.
 */
class CancelBookingRepository(
    private val dataSource: CancelBookingDataSource,
    stateManager: ContactUsLocalStore
) : BaseRepository(stateManager) {

    /**
     * Strings callers can pass as the type argument of both methods below.
     */
    companion object {
        var TEST_DRIVE_TYPE = "testdrive"
        var SERVICE_BOOKING_TYPE = "servicebooking"
    }

    suspend fun getReasonList(type: String): ApiResult<List<CancelBookingReasonModel.Data>> =
        executeSafely {
            dataSource.getReasonList(
                type
            )
        }
    /**
     * Sends the reason body along with the booking number and branch code. Any response body is
     * carried as Any?.
     */
    suspend fun cancelBooking(type: String, bookingNo: String, branchCode: String, bodyModel: PostReasonModel): ApiResult<Any?> =
        executeSafely {
            dataSource.cancelBooking(
                type,
                bookingNo,
                branchCode,
                bodyModel
            )
        }
}
