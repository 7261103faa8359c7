package unnamed

/**
 * Applies the declaration block to a new ai1 built with the two flags and returns it. Both flags
 * default to false.
 */
fun buildModule(override: Boolean = false, createdAtStart: Boolean = false, moduleDeclaration: ai1.() -> Unit): ai1 =
    ai1(createdAtStart, override).apply(moduleDeclaration)

/** The form the feature modules call: the declaration alone, both flags false. */
fun buildModule(moduleDeclaration: ai1.() -> Unit): ai1 = buildModule(false, false, moduleDeclaration)
