package unnamed

import android.content.Context
import androidx.fragment.app.Fragment

/*
 * The screens' analytics events: `setMoengageLogEvent("Name") { add("key" to value) }` for MoEngage and
 * `setTdLogEvent("event_key") { ... }` for TreasureData. The analytics services are not part of this build, so an event
 * is built with its attributes and written to the debug log only.
 */

typealias EventAttributes = MutableList<Pair<String, Any?>>

fun buildEventAttributes(attributes: (EventAttributes.() -> Unit)?): List<Pair<String, Any?>> =
    mutableListOf<Pair<String, Any?>>().apply { attributes?.invoke(this) }

fun Context.setMoengageLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) {
    Logger.log("MoEngage event %s %s", eventName, buildEventAttributes(attributes))
}

fun Fragment.setMoengageLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) {
    Logger.log("MoEngage event %s %s", eventName, buildEventAttributes(attributes))
}

fun Context.setTdLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) {
    Logger.log("TreasureData event %s %s", eventName, buildEventAttributes(attributes))
}

fun Fragment.setTdLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) {
    Logger.log("TreasureData event %s %s", eventName, buildEventAttributes(attributes))
}
