package unnamed

/** Where a SessionViewModel's session lives: CachePrefs. */
typealias SessionStorage = CachePrefs
