/*
 * Holds an id, a time and a text detail, with a readable string form.
 */
package unnamed

class DataPoint(val id: Long, val time: Long, val details: String) {
    override fun toString(): String {
        return "DataPoint(id=$id, time=$time, details='$details')"
    }
}
