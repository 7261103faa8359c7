package unnamed

/** The signed-in user's session, kept in CachePrefs; some screens use this name. */
typealias UserSession = CachePrefs
