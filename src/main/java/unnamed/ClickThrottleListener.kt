package unnamed

/** The throttled click listener under the name most screens use. */
typealias ClickThrottleListener = SafeClickListener
