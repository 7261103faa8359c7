/*
 * Action built from another action plus text content, printed by toString.
 */
package unnamed

class ShareActionWithContent(action: Action, val content: String): Action(action) {
    override fun toString() = "ShareAction(actionType=$actionType, payload=$payload, content='$content')"
}
