package unnamed

/**
 * Applies the declaration block to a new Module built with the two flags and returns it. Both flags
 * default to false.
 */
fun buildModule(override: Boolean = false, createdAtStart: Boolean = false, moduleDeclaration: Module.() -> Unit): Module =
    Module(createdAtStart, override).apply(moduleDeclaration)

/** The form the feature modules call: the declaration alone, both flags false. */
fun buildModule(moduleDeclaration: Module.() -> Unit): Module = buildModule(false, false, moduleDeclaration)
