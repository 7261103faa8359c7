package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BookingSummary
import unnamed.ItemViewIds
import unnamed.NavigationUtils
import unnamed.RealtimeBookingViewModel

class RealTimeServiceBookingAddActivity : AppCompatActivity() {
    private val summaryVM : BookingSummary by viewModel()

    val viewModel : RealtimeBookingViewModel by viewModel()

    private fun reloadDealers(){
    }

    private fun ck_reloadRecommendedSlots(){
    }

    // Waits briefly, then shows the form section and toolbar title that belong to the given type.
    fun setUpFormService(nType : Int){
        lifecycleScope.launch {
            // Both the delay and the section switch run in lifecycleScope, so they are cancelled
            // if the activity is destroyed within the 200 ms.
            delay(200)
            when (nType){
                0 -> {
                    reloadDealers()
                    ck_reloadRecommendedSlots()
                    // Only type 0 clears the previous selection; types 1 and others keep it.
                    viewModel.resetSelection()
                    findViewById<LinearLayout>(ItemViewIds.VEHICLE_SETTINGS).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ItemViewIds.collapsingToolbar1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ItemViewIds.SERVICE_TYPE_SETTINGS).visibility = View.GONE
                    findViewById<RelativeLayout>(ItemViewIds.collapsingToolbar2).visibility = View.GONE
                    findViewById<TextView>(ItemViewIds.toolbar_title).text = "Service Booking"
                }
                1 -> {
                    reloadDealers()
                    ck_reloadRecommendedSlots()
                    // The two loads run as separate child coroutines, so neither waits for the
                    // other, and the visibility changes below do not wait for either.
                    launch {
                        summaryVM.getVehicle()
                    }
                    launch {
                        summaryVM.getServiceType()
                    }
                    findViewById<LinearLayout>(ItemViewIds.VEHICLE_SETTINGS).visibility = View.GONE
                    findViewById<RelativeLayout>(ItemViewIds.collapsingToolbar1).visibility = View.GONE
                    findViewById<LinearLayout>(ItemViewIds.SERVICE_TYPE_SETTINGS).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ItemViewIds.collapsingToolbar2).visibility = View.VISIBLE
                    findViewById<TextView>(ItemViewIds.toolbar_title).text = "Service Booking"
                }
                else -> {
                    reloadDealers()
                    ck_reloadRecommendedSlots()
                    findViewById<LinearLayout>(ItemViewIds.VEHICLE_SETTINGS).visibility = View.GONE
                    findViewById<RelativeLayout>(ItemViewIds.collapsingToolbar1).visibility = View.GONE
                    findViewById<LinearLayout>(ItemViewIds.SERVICE_TYPE_SETTINGS).visibility = View.GONE
                    findViewById<RelativeLayout>(ItemViewIds.collapsingToolbar2).visibility = View.GONE
                    findViewById<TextView>(ItemViewIds.toolbar_title).text = "Add Service Booking"
                }
            }
        }
    }

    class LoginDialogConfirmListener(private val activity: RealTimeServiceBookingAddActivity) : Function1<DialogInterface, Unit>  {
        override fun invoke(it: DialogInterface) {
            NavigationUtils.navigate(activity, "sellara://login")
        }
    }

    object LoginDialogDismissListener : Function1<DialogInterface, Unit> {
        override fun invoke(it: DialogInterface) {
            it.dismiss()
        }
    }

    /**
     * Appends to the list on every call, so invoking it twice adds two "current_page" entries.
     */
    object CurrentPageLogListener : kotlin.jvm.functions.Function1<MutableList<Pair<String, Any>>, kotlin.Unit> {
        override fun invoke(logEvents: MutableList<Pair<String, Any>>) {
            logEvents += "current_page" to ("Real Time Service Booking Add")
        }
    }

    /**
     * Starts the same two loads as type 1 but leaves section visibility unchanged.
     */
    private fun setUpAdapterCombine(){
        lifecycleScope.launch {
            launch {
                summaryVM.getVehicle()
            }
            launch {
                summaryVM.getServiceType()
            }
        }
    }

    /**
     * The subclass keeps DealerModel.Data available to Gson at runtime.
     */
    class DealerDataTypeToken : TypeToken<DealerModel.Data>() {}

    class LocationSettingsListener(private val activity: RealTimeServiceBookingAddActivity) : Function1<DialogInterface, Unit>  {
        override fun invoke(it: DialogInterface) {
            // Opens the system location settings without dismissing the dialog.
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    object LocationDialogDismissListener : Function1<DialogInterface, Unit> {
        override fun invoke(it: DialogInterface) {
            it.dismiss()
        }
    }
}
