package unnamed

/**
 * Action dengan jumlah jam penundaan (Snooze) setelah di-klik.
 */
class SnoozeAction(
    action: Action,
    val hoursAfterClick: Int
): Action(action) {
    /**
     * Adds hoursAfterClick to the inherited action type and payload.
     */
    override fun toString(): String {
        return "SnoozeAction(actionType=$actionType, payload=$payload, hoursAfterClick=$hoursAfterClick)"
    }
}
