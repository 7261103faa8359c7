/*
 * Adds the clicked action to the in-app base data; toString prints account, campaign and action.
 */
package unnamed

class ClickData(baseData: InAppBaseData, val action: ActionBase) :
        InAppBaseData(baseData) {

  override fun toString(): String {
    return "ClickData(accountMeta=${accountMeta}, campaignData=${campaignData}, action=${action})"
  }

}
