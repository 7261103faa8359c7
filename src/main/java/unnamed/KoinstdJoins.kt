@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.fragment.app.Fragment

/*
 * The names under which the stdlib copies ModuleNameResolver.kt and LongRange2.kt reach their bases in the served Kotlin
 * 1.7.22 stdlib (its internal declarations, which these copies mirror), and the fragment form of NavigationUtils'
 * openDeepLink that AppConfig2 (AppConfig.2.kt, the web page fragment) calls.
 */

/** A compiled suspend function's continuation: the stdlib's own base of them. */
internal typealias BaseContinuation = kotlin.coroutines.jvm.internal.BaseContinuationImpl

/** A progression of longs: the stdlib's LongProgression, whose constructor LongRange2 calls as LongRange does. */
typealias LongProgression2 = LongProgression

/** The first value of the progression. */
val LongProgression.start2: Long get() = first

/** Opens the link from [fragment]'s activity; with [isClosingCurrentActivity] that activity closes. */
fun NavigationUtils.openDeepLink(fragment: Fragment, url: String, isClosingCurrentActivity: Boolean = false): Boolean {
    val activity = fragment.activity ?: return false
    return openDeepLink(activity, url, isClosingCurrentActivity)
}
