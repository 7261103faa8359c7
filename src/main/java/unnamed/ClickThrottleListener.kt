package unnamed

/* The throttled click listener under the names the screens use. */

typealias ClickThrottleListener = SafeClickListener

typealias ClickWrapper = SafeClickListener

typealias SingleClickListener = SafeClickListener
typealias ThrottledClickListener = SafeClickListener
