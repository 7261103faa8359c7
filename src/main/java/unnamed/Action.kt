package unnamed

import androidx.annotation.VisibleForTesting
import org.json.JSONObject

/**
 * The primary constructor is visible for tests; elsewhere only subclasses should call it. The copy
 * constructor shares the same payload object.
 */
open class Action @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED) constructor(val actionType: String, val payload: JSONObject) {

    override fun toString(): String {
        return "Action(actionType='$actionType', payload=$payload)"
    }

    /**
     * A copy constructor for the [Action] class
     *
     * @param action An action object
     */
    constructor(action: Action) : this(action.actionType, action.payload)
}
