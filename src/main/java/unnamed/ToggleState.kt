package unnamed

/**
 * Immutable, so a change of state needs a new instance.
 */
class ToggleState(val enabled: Boolean)
