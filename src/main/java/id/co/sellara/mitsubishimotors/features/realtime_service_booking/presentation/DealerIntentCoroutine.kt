/*
 * Applies the result of dealer selection to the booking screen. It picks a module from the
 * rsb_dealer_status flag and copies the contact name across. Then it waits and stores the dealer
 * ids and parcel. It fills the dealer, date and place labels on both layouts. Last, the
 * selectedAddress mode clears some labels or syncs the model spinners. It suspends, so callers
 * need a coroutine.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.content.Intent
import android.view.View
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import kotlinx.android.synthetic.main.activity_real_time_service_booking_add.*
import kotlinx.coroutines.delay
import unnamed.Logger

internal suspend fun RealTimeServiceBookingAddActivity.handleIntentDealer(data: Intent?) {
    // A null intent or a missing flag counts as false, so that case takes module 1 and copies the
    // first contact name into the second.
    if (data?.getBooleanExtra("rsb_dealer_status", false) == true) {
        selectModule(0)
        et_contact_name.setText(et_contact_name2nd.text.toString())
    } else {
        selectModule(1)
        et_contact_name2nd.setText(et_contact_name.text.toString())
    }

    delay(1500)
    val dealerName = data?.getStringExtra("dealer_name")
    // A dealer_id of "12" gives dealerId 12 and "A1" gives null, while dealerCode keeps the raw
    // text, or empty when absent.
    dealerId = data?.getStringExtra("dealer_id")?.toIntOrNull()
    dealerCode = data?.getStringExtra("dealer_id") ?: ""

    Logger.log("cek handle dealer = %s", data?.getBooleanExtra("rsb_dealer_status", false))
    Logger.log("cek handle dealer = %s", selectedTime)
    Logger.log("cek handle dealer = %s", pickup_address)
    Logger.log("cek handle dealer data = %s", data?.getParcelableExtra<DealerModel.Data>("dealerData"))

    selectedDealer = data?.getParcelableExtra<DealerModel.Data>("dealerData")
    tv_account_name.text = dealerName
    tv_account_name2nd.text = dealerName
    iv_dealerInfo.visibility = View.VISIBLE
    tv_date.text = selectedTime
    tv_date2nd.text = selectedTime
    tv_place.text = pickup_address
    tv_place2nd.text = pickup_address

    if (selectedAddress == "SB")
        if (data?.getBooleanExtra("rsb_dealer_status", false) == true){
            sp_model2nd.setSelection(sp_model.selectedItemPosition)
            reloadVehicles()
            // This runs after the labels were filled above, so in SB mode with the flag set, both
            // date and place end up empty.
            tv_date.text = ""
            tv_date2nd.text = ""
            tv_place.text = ""
            tv_place2nd.text = ""
        }else{
            tv_date2nd.text = ""
            tv_place2nd.text = ""
        }
    else if (selectedAddress == "RSB") {
        // A null intent makes this comparison null == false, which is false, so the first spinner
        // is left unchanged.
        if (data?.getBooleanExtra("rsb_dealer_status", false) == false)
            sp_model.setSelection(sp_model2nd.selectedItemPosition)
    }
}
