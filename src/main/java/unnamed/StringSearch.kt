package unnamed

import java.net.URLEncoder

/** String helpers of the menu requests. */
object StringSearch {

    /** The value URL-encoded as UTF-8, e.g. "3,7" becomes "3%2C7". */
    fun encodeValue(value: String): String = URLEncoder.encode(value, "UTF-8")
}
