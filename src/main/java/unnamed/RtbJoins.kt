package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeBookingDisclaimerModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeServiceBookingModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingDetailModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import unnamed.RealtimeBookingViewModel.Resource

/*
 * The real-time booking screens, dialogs and result handlers name RealtimeBookingViewModel and its members in other
 * forms; each name here is the view model's own member under the name the caller uses.
 */

typealias RealTimeServiceBookingViewModel = RealtimeBookingViewModel

val RealtimeBookingViewModel.accessoriesResultLive: MutableLiveData<Resource<List<CarAccessoriesResultModel.Data>>>
    get() = _carAccessoriesResult
val RealtimeBookingViewModel.recommendationResultLive: MutableLiveData<Resource<List<RTBServiceRecommendationResult.Data>>>
    get() = _rtbServiceRecommendationResult
val RealtimeBookingViewModel.serviceTypeDetailLive: MutableLiveData<Resource<RTBServiceTypeResultModel.Data>>
    get() = _rtbServiceTypeResult
val RealtimeBookingViewModel.perbaikanResultLive: MutableLiveData<Resource<List<RTBServiceTypeResultModel.PerbaikanModule>>>
    get() = _rtbServiceTypeResult3
val RealtimeBookingViewModel.dealerResultLive: MutableLiveData<Resource<List<DealerSuggestionResultModel.Data>>>
    get() = _rtbDealerResult
val RealtimeBookingViewModel.advisorResultLive: MutableLiveData<Resource<List<ServiceTypeAdvisorResultModel.Data>>>
    get() = _rtbServiceAdvisorResult
val RealtimeBookingViewModel.costEstimationLive: MutableLiveData<Resource<RTBCostEstimationResultModel.Data>>
    get() = _costEstimationResult
val RealtimeBookingViewModel.disclaimerEvent: MutableLiveData<Resource<RealtimeBookingDisclaimerModel.Data>>
    get() = getDisclaimerLiveEvent

/** The booking list of one status tab (1 in progress, 2 history); getBookingList's argument is that status. */
fun RealtimeBookingViewModel.fetchBookingList(status: Int?) = getBookingList(status)

fun RealtimeBookingViewModel.getBookingList(): LiveData<List<RealtimeServiceBookingModel.Data>> = bookingList

/** True while the last loaded list is empty (BookingListSuccessHandler sets it). */
fun RealtimeBookingViewModel.getPlateLoading(): LiveData<Boolean> = isPlateNumberChecking2

fun RealtimeBookingViewModel.getBookingDetailLiveData(): LiveData<ServiceBookingDetailModel.Data> = bookingDetail

fun RealtimeBookingViewModel.selectServiceAdvisor(data: ServiceTypeAdvisorResultModel.Data) =
    setSelectedServiceAdvisor(data)

fun RealtimeBookingViewModel.selectRepairItems(items: List<RTBServiceTypeResultModel.PerbaikanModule>) =
    setServiceTypes(items)

/** Start and top spacing around each item of a list; the start edge gets it on every item. */
class SpacingItemDecoration1(
    private val paddingStart: Int = 0,
    private val paddingTop: Int = 0,
    private val includeEdge: Boolean = true
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = paddingStart
        outRect.right = paddingStart
        outRect.top = if (includeEdge || parent.getChildAdapterPosition(view) > 0) paddingTop else 0
        outRect.bottom = paddingTop
    }
}

/** The cancel form's argument keys under the names the real-time booking detail uses. */
fun CancelBookingFragment.Companion.getUrlKey() = getPageTypeKey()

fun CancelBookingFragment.Companion.getIdKey() = getBookingIdKey()

object ViewBuilder {
    fun <T : Fragment> create(owner: T, ui: (org.jetbrains.anko.AnkoContext<T>) -> Unit): org.jetbrains.anko.AnkoContext<T> =
        org.jetbrains.anko.AnkoContext.create(owner.requireContext(), owner).also { ui(it) }
}

/** Opening a link from a context (an activity's context navigates as the activity does). */
fun NavigationUtils.navigate(context: Context, url: String, finishAfterNav: Boolean): Boolean =
    (context as? Activity)?.let { navigate(it, url, finishAfterNav) } ?: context.openDeepLink(url)

/** The app's primary text colour and regular font, as the code-built toolbars' titles use them. */
fun TextView.textPrimaryColor() = applyPrimaryTextStyle()

fun TextView.regularTypeface() {
    typeface = ResourcesCompat.getFont(context, R.font.regular)
}

/** The primary button's text style (TutorialViews' setupPrimaryButtonStyle) under the schedule sheet's name. */
fun TextView.applyButtonTextStyle() = setupPrimaryButtonStyle(this)

/** The scan screen's "return the scanned text" key under the name the booking detail uses. */
fun ScanFragment.Companion.getDirectScanKey() = reqResultKey
