package id.co.sellara.mitsubishimotors.features.sparepart

import android.app.Activity
import unnamed.openDeepLink

/** Opens an app link from the catalogue's container, as the app's other screens do ([openDeepLink]). */
fun Activity.openDeeplink(url: String) = openDeepLink(url, false)
