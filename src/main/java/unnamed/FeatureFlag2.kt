package unnamed

/**
 * Holds a single boolean that is set once at construction.
 */
class FeatureFlag2(val enabled: Boolean)
