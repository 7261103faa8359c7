/*
 * Adds a landing type, a URL and key-value pairs to an ActionBase built from the given action.
 * toString prints those three fields but not the action.
 */
package unnamed

internal class NavigationAction(
    action: Action,
    val navigationType: LandingType,
    val navigationUrl:String,
    val keyValuePairs: Map<String, Any>
) : ActionBase(action) {

    override fun toString(): String {
        return "NavigationAction(navigationType=$navigationType, navigationUrl='$navigationUrl', keyValuePairs=$keyValuePairs)"
    }
}
