/*
 * Handles the screen reached by a deep link. It reads the link's query, may forward at once to the
 * add-booking link, and wires two buttons that forward the dealer parameter to that link.
 * setupScreen runs the redirect check, then the buttons, then the toolbar. The dealer JSON is
 * parsed once and handed to the realtime listener, which uses it to choose service_selected.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.Instrumented
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import kotlinx.android.synthetic.main.activity_select_service_booking.*
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.NavigationUtils

// JSON punctuation stays readable in the forwarded link; characters that split a query (&, #, +, %) are encoded.
private const val DEALER_JSON_CHARS = "{}[]\":,"

@Instrumented
class SelectServiceBookingActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_service_booking)

        setupScreen()
    }

    /**
     * The toolbar's up arrow behaves like the back key before the default up handling runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun setupScreen() {
        redirectAddType()
        bindServiceButtons()
        setupToolbar()
    }


    /**
     * Only type=add triggers the forward. This activity keeps setting up after it, since nothing
     * here finishes it.
     */
    fun redirectAddType() {
        val data: Uri? = intent.data
        val type = data?.getQueryParameter("type")

        if (type == "add") {
            NavigationUtils.openDeepLink(this, "sellara://realtimebookingadd")
        }
    }

    fun setupToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
    }


    /**
     * Buttons
     */
    fun bindServiceButtons() {
        val intent: Intent? = intent
        val data: Uri? = intent?.data
        val dealerParam = data?.getQueryParameter("dealer")
        // A missing parameter, or JSON that Gson rejects, leaves dealer null, which the realtime
        // listener treats as service_selected=0.
        val dealer = try { Gson().fromJson<DealerModel.Data>(dealerParam, object: TypeToken<DealerModel.Data?>() {}.type) } catch (e: JsonSyntaxException) { null }
        imb_service_booking.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View?) {
                // This button always forwards service_selected=1. The raw dealer text is
                // re-encoded with JSON punctuation kept, so {"n":"A&B"} becomes {"n":"A%26B"}.
                NavigationUtils.openDeepLink(this@SelectServiceBookingActivity,"sellara://realtimebookingadd?service_selected=1&dealer="+Uri.encode(dealerParam, DEALER_JSON_CHARS))
            }
        })

        imb_service_rtb.setOnClickListener(RealtimeBookingClickListener(dealer,this,dealerParam))
    }

    /**
     * Chooses service_selected from the parsed dealer: 1 only when rsb_dealer_status is false, and
     * 0 when it is true or the dealer is null. The original JSON text is forwarded in every case.
     */
    class RealtimeBookingClickListener(private val dealer: DealerModel.Data?, private val activity: SelectServiceBookingActivity, private val dealerJson: String?) : ClickThrottleListener() {

        override fun onThrottledClick(view: View?) {
            if (dealer != null) {
                if (!dealer.rsb_dealer_status){
                    NavigationUtils.openDeepLink(activity, "sellara://realtimebookingadd?service_selected=1&dealer=${Uri.encode(dealerJson, DEALER_JSON_CHARS)}")
                } else {
                    NavigationUtils.openDeepLink(activity, "sellara://realtimebookingadd?service_selected=0&dealer=${Uri.encode(dealerJson, DEALER_JSON_CHARS)}")
                }
            } else {
                NavigationUtils.openDeepLink(activity, "sellara://realtimebookingadd?service_selected=0&dealer=${Uri.encode(dealerJson, DEALER_JSON_CHARS)}")
            }
        }
    }
}
