package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.content.Intent

/**
 * The dealer screen's answer to the add screen (see handleIntentDealer in DealerIntentCoroutine.kt), under the name
 * the screen starts it by.
 */
class DealerIntentCoroutine(private val data: Intent?, private val activity: RealTimeServiceBookingAddActivity) {
    suspend fun react() = activity.handleIntentDealer(data)
}

/** The screen's `binding`: the views of the service-type choice it reaches under binding names. */
internal class RtbAddServiceBinding(activity: RealTimeServiceBookingAddActivity) {
    val spinnerSelectJenisService: android.widget.Spinner = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.spinnerSelectJenisService)
    val llTipeService: android.view.View = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.llTipeService)
    val rlTipeService: android.view.View = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.rlTipeService)
    val llTipeServiceCombine: android.view.View = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.llTipeServiceCombine)
    val rlTipeServiceCombine: android.view.View = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.rlTipeServiceCombine)
    val tvTitle: android.widget.TextView = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.tvTitle)
    val tvAddressCombine: android.widget.TextView = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.tvAddressCombine)
    val tvAddressCombine2: android.widget.TextView = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.tvAddressCombine2)
    val llServiceTipe: android.view.View = activity.findViewById(id.co.sellara.mitsubishimotors.R.id.llServiceTipe)
}

internal val RealTimeServiceBookingAddActivity.binding get() = RtbAddServiceBinding(this)

/** The dealer's name as the screen keeps it. */
fun RealTimeServiceBookingAddActivity.setDealerName(name: String?) {
    dealerName = name
}

/**
 * The dealer suggestion request under the argument names LocationUpdateListener gives it, in the request's order:
 * booking being changed, vehicle, service date and time, pickup type ("tinggal"/"tunggu"), pickup date and time,
 * the phone's latitude and longitude, service recommendation, dealer chosen before, repairs.
 */
@Suppress("FunctionName", "LocalVariableName")
fun RtbDealerSuggestionPostModule(
    ContactKm: Int?,
    DealerId: Int,
    ContactDate: String,
    ContactTimeSlot: String,
    ContactleadTime: String,
    ContactNamaModel: String?,
    ContactTipeKendaraan: String?,
    ContactName: String,
    ContactPhone: String,
    RepairLeadTime: Int?,
    isDealer: Int?,
    perbaikan: String?
) = id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbDealerSuggestionPostModule(
    ContactKm, DealerId, ContactDate, ContactTimeSlot, ContactleadTime, ContactNamaModel, ContactTipeKendaraan,
    ContactName, ContactPhone, RepairLeadTime, isDealer, perbaikan
)

/*
 * The form's four spinners under their synthetic names (activity_rtb_add_service), which the screen fills, are the
 * views its submit, dealer and coupon steps read by id: one view each.
 */
internal val RealTimeServiceBookingAddActivity.spinnerSelectCar: android.widget.Spinner
    get() = findViewById(id.co.sellara.mitsubishimotors.R.id.rtb_costEstimation_select_car_type_spin)
internal val RealTimeServiceBookingAddActivity.spinnerSelectServiceType: android.widget.Spinner
    get() = findViewById(id.co.sellara.mitsubishimotors.R.id.rtb_sb_select_service_type_spin)
internal val RealTimeServiceBookingAddActivity.spinnerSelectJarak: android.widget.Spinner
    get() = findViewById(id.co.sellara.mitsubishimotors.R.id.sp_rtb_cost_estimation_select_service)
internal val RealTimeServiceBookingAddActivity.spinnerSelectManageService: android.widget.Spinner
    get() = findViewById(id.co.sellara.mitsubishimotors.R.id.rtb_sb_serviceChoose_selectType)
