/*
 * Maps a page index to its banner fragment paired with the fixed title "Banner"; an index outside
 * the list throws.
 */
package unnamed

import androidx.fragment.app.Fragment

class BannerPairMapper(private val banners: List<BannerFragment>) : (Int) -> Pair<Fragment, CharSequence> {
    override fun invoke(index: Int): Pair<Fragment, CharSequence> {
        return Pair(
            banners[index],
            "Banner"
        )
    }
}
