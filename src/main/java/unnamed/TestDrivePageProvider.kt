/*
 * A function object that gives the fragment and title for one pager position, reading both lists
 * at the same index.
 */
package unnamed

import androidx.fragment.app.Fragment

class TestDrivePageProvider(private val statuses: List<Fragment>, private val titles: List<String>) :
    (Int) -> Pair<Fragment, CharSequence> {

    override operator fun invoke(position: Int): Pair<Fragment, CharSequence> {
        return statuses[position] to titles[position]
    }
}
