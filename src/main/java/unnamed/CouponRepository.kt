package unnamed

import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsDataSource

/**
 * Coupons for a service booking. AvailableCouponsViewModel names the filters by the coupon list screen's
 * extras in this order: model is the booking date, variant the date type, min_odometer the dealer,
 * max_odometer the service, min_booking the sub-service, max_booking the vehicle year and sort_by_odo the
 * user; each goes to its query parameter.
 */
class CouponRepository(
    private val dataSource: AvailableCouponsDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {

    suspend fun getCoupons(
        province_id: String?, gender: String?, model: String?, variant: String?, sort_by_odo: Int?,
        min_booking: Int?, max_booking: Int?, min_odometer: Int?, max_odometer: Int?,
        limit: Int = 100, offset: Int = 0
    ) = executeSafely {
        dataSource.getAvailableCoupons(
            limit, offset, null, province_id, gender, model, variant,
            min_odometer, max_booking, sort_by_odo, max_odometer, min_booking
        )
    }

    suspend fun getCouponDetail(couponID: Int) = executeSafely {
        dataSource.getDetailAvailableCoupon(couponID)
    }
}
