/*
 * Orders History entries by comparing their date text as plain strings with every space removed,
 * so "2021-01-02 10:00" is compared as "2021-01-0210:00".
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.spktracker.model.History
import java.util.Comparator

class DateComparator : Comparator<History> {
    override fun compare(left: History, right: History): Int {
        return compareValues(
            left.date.replace(" ", "", false),
            right.date.replace(" ", "", false),
        )
    }
}
