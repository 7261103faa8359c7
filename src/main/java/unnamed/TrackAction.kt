/*
 * Action built from an existing Action that adds a tracking type, an optional value and a name,
 * all printed by toString.
 */
package unnamed

class TrackAction(
    action: Action,
    val trackType: String,
    val value: String?,
    val name: String
) : Action(action) {
    override fun toString(): String {
        return "TrackAction(actionType=${actionType}, payload=${payload}, trackType='$trackType', value=$value, name='$name')"
    }
}
