/*
 * Action wrapper whose string form shows only its action type.
 */
package unnamed

class NavigateToSettingsAction(action: Action): ActionBase(action){
	
	override fun toString(): String {
		return "NavigateToSettingsAction{" +
				"actionType=" + actionType +
				'}';
	}
}
