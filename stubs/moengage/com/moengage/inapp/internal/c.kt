// Stand-in for the MoEngage in-app module's utilities (minified `c`) that the mirror CampaignMapper calls: the
// orientations a campaign supports, read from its JSON array of names.
package com.moengage.inapp.internal

import org.json.JSONArray
import unnamed.ScreenOrientation
import java.util.Locale

object c {
    fun n(jsonArray: JSONArray): Set<ScreenOrientation> =
        (0 until jsonArray.length()).map { ScreenOrientation.valueOf(jsonArray.getString(it).uppercase(Locale.ROOT)) }.toSet()
}
