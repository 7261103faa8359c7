package unnamed

import org.koin.core.parameter.DefinitionParameters

/**
 * Creates an empty [DefinitionParameters].
 *
 * @return an empty [DefinitionParameters].
 */
public fun emptyParameters(): DefinitionParameters = DefinitionParameters()
