/*
 * Wraps an existing Action with an extra string and prints both in toString.
 */
package unnamed

class CustomAction(action: Action, val customPayload: String) : Action(action) {

    override fun toString(): String {
        return "CustomAction(actionType=${actionType}, payload=${payload}, customPayload='$customPayload')"
    }
}
