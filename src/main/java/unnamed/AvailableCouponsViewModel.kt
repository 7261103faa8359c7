/*
 * Loads coupon lists and single coupon details through the repository and publishes them as
 * LiveData for the UI. Each load shows loading, runs the repository call inside runWithToken, and
 * passes the result to handleResultAndLoading, whose block writes the backing MutableLiveData
 * fields. The list load also sets an empty-state flag from the response. The read-only LiveData
 * properties expose those same fields to observers.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.AvailableCouponsDetailModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.AvailableCouponsModel

class AvailableCouponsViewModel(private val repository: CouponRepository) : SessionViewModel(CachePrefs.sessionToken,CachePrefs) {
    private val mutableCoupons = MutableLiveData<List<AvailableCouponsModel.Data>>()
    val coupons: LiveData<List<AvailableCouponsModel.Data>> = mutableCoupons

   private val mutableDetail = MutableLiveData<AvailableCouponsDetailModel.Data>()
   val detail: LiveData<AvailableCouponsDetailModel.Data> = mutableDetail

    private val mutableEmptyState = MutableLiveData<Boolean>()
    val emptyState: LiveData<Boolean> = mutableEmptyState

    /**
     * Each filter is forwarded unchanged to the repository, so a null argument is sent as null.
     */
    suspend fun getListAvailableCoupon(
        modelId: String?,
        variantId: String?,
        minOdo: Int?,
        maxOdo: Int?,
        minBooking: Int?,
        maxBooking: Int?,
        sortOdo: Int?
    ) {
        showLoading()
        // The cached profile supplies the province and gender filters. If no profile is cached,
        // both are sent as null.
        val ProfileModel = CachePrefs.getCachedData<ProfileModel.Data>()

        runWithToken {
            val result = repository.getCoupons(
                province_id = ProfileModel?.province_id?.toString(),
                gender = ProfileModel?.gender,
                model = modelId,
                variant = variantId,
                sort_by_odo = sortOdo,
                min_booking = minBooking,
                max_booking = maxBooking,
                min_odometer = minOdo,
                max_odometer = maxOdo
            )
            handleResultAndLoading(result) {
                hideLoading()
                // A null or empty response sets emptyState to true. The list is then stored as an
                // empty list instead of null, so this block never posts null to coupons.
                if (it.isNullOrEmpty()) mutableEmptyState.value = true else mutableEmptyState.value = false
                mutableCoupons.value = it?: emptyList()
            }
        }
    }

    suspend fun getDetail(couponID: Int) {
        showLoading()
        runWithToken {
            val result = repository.getCouponDetail(couponID= couponID)
            handleResultAndLoading(result) {
                it?.let { coupon ->
                    mutableDetail.value = coupon
                    // toString() on a null description produces the text "null", so a missing
                    // description is still logged.
                    Logger.log(detail.value?.description.toString())
                }
            }
        }
        // Here hideLoading runs after runWithToken returns, whereas the list load hides loading
        // only inside its result block.
        hideLoading()
    }
}
