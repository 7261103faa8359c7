package unnamed

/** The app's navigation service, as the more-menu dialog injects it. */
typealias AppService = NavigationRouter
