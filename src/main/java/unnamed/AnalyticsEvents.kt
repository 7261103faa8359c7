package unnamed

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

/*
 * The screens' analytics events, under the names they call them: `setMoengageLogEvent("Name") { add("key" to value) }`,
 * logMoengageEvent, logEvent and trackEvent for MoEngage, `setTdLogEvent("event_key") { ... }` for TreasureData, and
 * trackPage / trackScreen for page views. The analytics services are not part of this build, so each event is built
 * with its attributes and written to the debug log only. BaseActivity has the same calls as members.
 */

typealias EventAttributes = MutableList<Pair<String, Any?>>

/** One attribute of an event: `trackEvent("Name") { param("key", value) }`. */
fun EventAttributes.param(key: String, value: Any?) = add(key to value)

/** An event whose attributes a setter object adds (the dialogs' `*LogEventSetter`s; on dialogs only, so that a
 *  fragment's `logEvent(name) { add(...) }` keeps one reading). */
@JvmName("logEventWith")
fun BaseDialogFragment.logEvent(eventName: String, setter: (MutableList<Pair<String, Any>>) -> Unit) =
    logAnalyticsEvent(MOENGAGE, eventName, mutableListOf<Pair<String, Any>>().apply(setter))

fun buildEventAttributes(attributes: (EventAttributes.() -> Unit)?): List<Pair<String, Any?>> =
    mutableListOf<Pair<String, Any?>>().apply { attributes?.invoke(this) }

/** Logs one analytics event of [service]. */
fun logAnalyticsEvent(service: String, eventName: String, attributes: List<Pair<String, Any?>>) {
    Logger.log("%s event %s %s", service, eventName, attributes)
}

private const val MOENGAGE = "MoEngage"
private const val TREASURE_DATA = "TreasureData"

private fun Bundle?.toAttributes(): List<Pair<String, Any?>> =
    this?.keySet()?.map { key -> key to @Suppress("DEPRECATION") get(key) } ?: emptyList()

fun Context.setMoengageLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) =
    logAnalyticsEvent(MOENGAGE, eventName, buildEventAttributes(attributes))

fun Fragment.setMoengageLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) =
    logAnalyticsEvent(MOENGAGE, eventName, buildEventAttributes(attributes))

fun Context.setTdLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) =
    logAnalyticsEvent(TREASURE_DATA, eventName, buildEventAttributes(attributes))

fun Fragment.setTdLogEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) =
    logAnalyticsEvent(TREASURE_DATA, eventName, buildEventAttributes(attributes))

fun Fragment.logMoengageEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) =
    logAnalyticsEvent(MOENGAGE, eventName, buildEventAttributes(attributes))

fun Fragment.logEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) =
    logAnalyticsEvent(MOENGAGE, eventName, buildEventAttributes(attributes))

fun Fragment.trackEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) =
    logAnalyticsEvent(MOENGAGE, eventName, buildEventAttributes(attributes))

fun Fragment.trackEvent(eventName: String, params: Bundle?) =
    logAnalyticsEvent(MOENGAGE, eventName, params.toAttributes())

fun Fragment.trackPage(pageName: String) = logAnalyticsEvent(TREASURE_DATA, pageName, emptyList())

fun Fragment.trackScreen(screenName: String, extra: Any? = null) =
    logAnalyticsEvent(TREASURE_DATA, screenName, listOfNotNull(extra?.let { "extra" to it }))

fun Fragment.trackScreen(screenNameRes: Int, extra: Any? = null) = trackScreen(getString(screenNameRes), extra)

/* The same events for BaseActivity's members. */
internal fun moengageEvent(eventName: String, attributes: (EventAttributes.() -> Unit)?) =
    logAnalyticsEvent(MOENGAGE, eventName, buildEventAttributes(attributes))

internal fun moengageEvent(eventName: String, params: Bundle?) =
    logAnalyticsEvent(MOENGAGE, eventName, params.toAttributes())

internal fun treasureDataEvent(eventName: String, attributes: (EventAttributes.() -> Unit)?) =
    logAnalyticsEvent(TREASURE_DATA, eventName, buildEventAttributes(attributes))

/* Navigation tracking of the home screens: deep links followed, the profile link and the screen reached. */
fun Fragment.recordDeepLink(link: String) = logAnalyticsEvent(MOENGAGE, "deep_link", listOf("link" to link))

fun Fragment.setProfileDeepLink(link: String) = logAnalyticsEvent(MOENGAGE, "profile_deep_link", listOf("link" to link))

fun Fragment.sendNavigation(context: Context) =
    logAnalyticsEvent(TREASURE_DATA, "navigation", listOf("screen" to javaClass.simpleName))

fun Fragment.trackFragmentView(pageName: String) = logAnalyticsEvent(TREASURE_DATA, pageName, emptyList())

fun Context.trackDeepLink(link: String) = logAnalyticsEvent(MOENGAGE, "deep_link", listOf("link" to link))
