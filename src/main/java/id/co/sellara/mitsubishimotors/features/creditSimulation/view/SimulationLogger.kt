/*
 * Adds the analytics parameters for a finished credit simulation to a list. The model, variance,
 * color, accessories and tenor strings are fixed when the logger is built. The trade-in and
 * down-payment values are read from the activity's views each time it is invoked. That makes their
 * values the ones on screen at logging time.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import android.widget.CheckBox
import android.widget.EditText
import id.co.sellara.mitsubishimotors.R

class SimulationLogger(
    private val model: String,
    private val variance: String,
    private val color: String,
    private val accessories: String,
    private val activity: CreditSimulationActivity,
    private val tenor: String
) : (MutableList<Pair<String, Any>>) -> Unit {
    override fun invoke(logEvent: MutableList<Pair<String, Any>>) {
        logEvent.add(("current_page" to "Credit Simulation"))
        logEvent.add(("model" to model))
        logEvent.add(("variance" to variance))
        logEvent.add(("warna_kendaraan" to color))
        logEvent.add(("accessories" to accessories))
        // Reads the checkbox on every call, so the activity's current layout must contain
        // cb_trade_in.
        logEvent.add(("trade_in" to activity.findViewById<CheckBox>(R.id.cb_trade_in).isChecked))
        // Logs the raw field text, so an empty or non-numeric value is recorded as it is.
        logEvent.add(("dp_percentage" to activity.findViewById<EditText>(R.id.et_dp_percentage).text.toString()))
        logEvent.add(("tenor" to tenor))
        // This is always true, because this logger has no failure branch.
        logEvent.add(("success_status" to true))
    }
}
