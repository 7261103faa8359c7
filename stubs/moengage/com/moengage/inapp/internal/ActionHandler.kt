// Stand-in for the MoEngage in-app module's action handler that the mirror InAppHtmlView hands a dismiss
// to: the in-app view is taken off the screen and the dismiss is logged.
package com.moengage.inapp.internal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import unnamed.Action
import unnamed.InAppCampaign
import unnamed.InAppModuleManager
import unnamed.SdkInstance

class ActionHandler(private val activity: Activity, private val sdkInstance: SdkInstance) {
    fun onActionPerformed(view: View, action: Action, payload: InAppCampaign) {
        activity.runOnUiThread { (view.parent as? ViewGroup)?.removeView(view) }
        InAppModuleManager.setInAppVisible(false)
        sdkInstance.logger.log(3) { "InApp onActionPerformed() : ${payload.campaignId} dismissed, ${action.actionType}" }
    }
}
