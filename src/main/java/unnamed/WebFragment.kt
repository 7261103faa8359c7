package unnamed

/** The web page fragment that screens open as WebFragment is WebViewFragment. */
typealias WebFragment = WebViewFragment

/** The extras keys the splash screen hands to WebViewActivity are WebViewFragment's. */
typealias WebViewExtras = WebViewFragment
