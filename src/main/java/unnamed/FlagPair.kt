package unnamed

/**
 * Only first and second are stored; the four middle flags are accepted and dropped.
 */
class FlagPair(
    val first: Boolean,
    extraFlag1: Boolean,
    extraFlag2: Boolean,
    extraFlag3: Boolean,
    extraFlag4: Boolean,
    val second: Boolean
)
