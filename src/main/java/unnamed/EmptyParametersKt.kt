package unnamed

/**
 * Creates an empty [InjectionParameters].
 *
 * @return an empty [InjectionParameters].
 */
public fun emptyParameters(): InjectionParameters = InjectionParameters()
