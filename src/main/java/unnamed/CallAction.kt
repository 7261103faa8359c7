/*
 * Extends a copied Action with a phone number; toString prints the action type, payload and
 * number.
 */
package unnamed

import androidx.annotation.VisibleForTesting

class CallAction @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED) constructor(
    action: Action,
    val number: String
) : Action(action) {
    override fun toString(): String {
        return "CallAction(actionType=$actionType, payload=$payload, number='$number')"
    }

}
