package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.view.View
import android.widget.ArrayAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseBindingActivity
import unnamed.Logger2
import unnamed.RealtimeBookingViewModel
import unnamed.ServiceTypeAdapter2
import unnamed.onSpinnerItemSelected

@Instrumented
open class RealTimeServiceBookingAddActivity :
    BaseBindingActivity<RealtimeBookingViewModel>(),
    DatePickerDialog.OnDateSetListener
{
    private val viewModel by viewModel<RealtimeBookingViewModel>()
    lateinit var subsAdapter: ArrayAdapter<ServiceBookingServiceModel.SubsModel>
    lateinit var adapterServiceTypeCombine:ArrayAdapter<String>
    lateinit var datePickerDialog: DatePickerDialog


    lateinit var recomendationSelectedAdapter: ServiceTypeAdapter2
    var accessories: MutableList<CarAccessoriesResultModel.Data>? = null
    // Defaults to the first spinner entry, matching position 0.
    var selectedValueModelType = "Service Berkala dan Perbaikan Umum"
    var advisorResults : MutableList<ServiceTypeAdvisorResultModel.Data>? = null
    var categoryId :Int? = null
    var bookingDate:String? = null
    var minDayOffset:Int = 0



fun setUpAdapterCombine(){
    adapterServiceTypeCombine.addAll(
        "Service Berkala dan Perbaikan Umum",
        "Service, Cat dan Body",
    )

    binding.spinnerSelectJenisService.adapter = adapterServiceTypeCombine
    // Branches compare the displayed text, so these strings must stay identical to the entries
    // added in setUpAdapterCombine.
    binding.spinnerSelectJenisService.onSpinnerItemSelected { position, name ->
        if(name =="Service Berkala dan Perbaikan Umum"){
            reloadDealers()
            refreshRecommendations()
            getViewModel().fetchVehicle()
            binding.llTipeService.visibility = View.VISIBLE
            binding.rlTipeService.visibility = View.VISIBLE
            binding.llTipeServiceCombine.visibility = View.GONE
            binding.rlTipeServiceCombine.visibility = View.GONE
            binding.tvTitle.text = "Service Booking"

        }
        else if(name == "Service, Cat dan Body"){
            reloadDealers()
            refreshRecommendations()

            // The transmission and condition lookups run as separate coroutines, so neither waits
            // for the other.
            launch {
                autoCompleteTvTransmission()
            }
            launch {
                autoCompleteTvCondition()
            }
            binding.llTipeService.visibility = View.GONE
            binding.rlTipeService.visibility = View.GONE
            binding.llTipeServiceCombine.visibility = View.VISIBLE
            binding.rlTipeServiceCombine.visibility = View.VISIBLE
            binding.tvTitle.text = "Service Booking"
        }
        else{
            reloadDealers()
            refreshRecommendations()

            binding.llTipeService.visibility = View.GONE
            binding.rlTipeService.visibility = View.GONE
            binding.llTipeServiceCombine.visibility = View.GONE
            binding.rlTipeServiceCombine.visibility = View.GONE
            binding.tvTitle.text = "Add Service Booking"

        }

    }

    // A missing data URI or parameter gives 0, the first entry ("Service Berkala dan Perbaikan
    // Umum").
    val typeServiceParam = intent.data?.getQueryParameter("service_selected")?.toInt() ?: 0
    selectServiceType(typeServiceParam)
    launch {
        // Dealer fields are filled only after an 800 ms pause inside a coroutine, so the remaining
        // setup below runs first.
        delay(800L)
        // The preselected dealer arrives as JSON in the "dealer" query parameter
        val typeDealerParam = intent?.takeIf  {intent !=null && intent.data != null?: false}?.run{
            data?.getQueryParameter("dealer")
        }
        var paramDealer: DealerModel.Data?

        paramDealer = typeDealerParam?.let {
            // The dealer stays null when the "dealer" parameter is absent, and that null is still
            // passed to setSelectedDealer.
            Gson().fromJson<DealerModel.Data>(typeDealerParam, object : TypeToken<DealerModel.Data>() {}.type)
        }
        setSelectedDealer(paramDealer)
        // With no dealer, the null dealer_id still converts, so name and code are set to the text
        // "null".
        setDealerName(getSelectedDealer()?.dealer_id.toString())
        setDealerCode(getSelectedDealer()?.dealer_id.toString())
        binding.tvAddressCombine.setText(getSelectedDealer()?.nickname)
        binding.tvAddressCombine2.setText(getSelectedDealer()?.nickname)
        Logger2.log("cek dealer name = "+getSelectedDealer()?.nickname)
        Logger2.log("cek dealer name = "+ getSelectedDealer().toString())
    }


    binding.spinnerSelectJenisService.setSelection(typeServiceParam)
    binding.llServiceTipe.visibility = View.GONE
}

// The selection is applied from a coroutine rather than directly on the calling line.
fun selectServiceType(position: Int) {
    launch {
        binding.spinnerSelectJenisService.setSelection(position)
    }
}
}
