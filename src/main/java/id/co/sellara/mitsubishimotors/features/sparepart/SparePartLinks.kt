package id.co.sellara.mitsubishimotors.features.sparepart

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the catalogue's campaign link in the catalogue's container. The container is that link's target
 * (sellara://spareparts, launchMode singleTop), so the link is delivered to this activity as its intent, as a
 * single-top delivery does, rather than starting the container again.
 */
fun Activity.openDeeplink(url: String) {
    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
}
