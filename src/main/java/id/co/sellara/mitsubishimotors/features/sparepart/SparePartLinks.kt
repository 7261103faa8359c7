package id.co.sellara.mitsubishimotors.features.sparepart

import unnamed.BaseActivity

/**
 * Tracks the catalogue's campaign link with its campaign parameters, as the test drive and service booking screens
 * track theirs. The link's target (sellara://spareparts) is the catalogue's container itself, already open.
 */
fun BaseActivity.openDeeplink(url: String) = trackDeeplink(url)
