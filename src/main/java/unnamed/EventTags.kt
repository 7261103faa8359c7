/*
 * Holds Tag constants as static fields; the two init blocks also build tags that no field keeps.
 */
package unnamed

object EventTags {
    init {
        Tag("EMPTY")
    }

    @JvmField
    val OFFER_SUCCESS = Tag("OFFER_SUCCESS")

    @JvmField
    val OFFER_FAILED = Tag("OFFER_FAILED")

    @JvmField
    val POLL_FAILED = Tag("POLL_FAILED")

    init {
        Tag("ENQUEUE_FAILED")
    }

    @JvmField
    val ON_CLOSE_HANDLER_INVOKED = Tag("ON_CLOSE_HANDLER_INVOKED")
}
