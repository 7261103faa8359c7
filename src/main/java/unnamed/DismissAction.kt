/*
 * Builds an Action from an existing one and adds a notification id, which toString also prints.
 */
package unnamed

class DismissAction(action: Action, val notificationId: Int) :
    Action(action) {

    override fun toString(): String {
        return "DismissAction(actionType=$actionType, payload=$payload," +
                " notificationId=$notificationId)"
    }
}
