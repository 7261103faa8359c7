package unnamed

/** The app-wide single that CarModules declares; nothing asks it for more than being there. */
class SingletonService
