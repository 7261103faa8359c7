package unnamed

/* The service slot of ServiceHolder and the factory that fills it (ServiceFactory): the types they name (handlers part). */

/** A service that ServiceHolder keeps. */
interface ServiceContract

/** What a ServiceFactory is built from. */
interface ServiceInput
