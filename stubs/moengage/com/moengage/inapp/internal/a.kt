// Stand-in for the MoEngage in-app module's action handler (minified `a`) that the mirror InAppHtmlView hands a dismiss
// to: the in-app view is taken off the screen and the dismiss is logged.
package com.moengage.inapp.internal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import unnamed.Action
import unnamed.InAppCampaign
import unnamed.InAppModuleManager
import unnamed.SdkInstance

class a(private val activity: Activity, private val sdkInstance: SdkInstance) {
    fun n(view: View, action: Action, payload: InAppCampaign) {
        activity.runOnUiThread { (view.parent as? ViewGroup)?.removeView(view) }
        InAppModuleManager.setInAppVisible(false)
        sdkInstance.logger.log(3) { "InApp n() : ${payload.campaignId} dismissed, ${action.actionType}" }
    }
}
