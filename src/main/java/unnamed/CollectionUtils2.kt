package unnamed

import java.util.Collections

open class CollectionUtils2 : wo() {
    companion object {

        @JvmStatic
        fun <T> reverseInPlace(collection: List<T>) {
            Collections.reverse(collection)
        }
    }
}
