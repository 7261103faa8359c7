package unnamed

/** The app-wide single that AppModules4 declares; nothing asks it for more than being there. */
class SingletonService
