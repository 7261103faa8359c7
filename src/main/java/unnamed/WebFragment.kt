package unnamed

/** The web page fragment that screens open as WebFragment is WebViewFragment. */
typealias WebFragment = WebViewFragment
