/*
 * Holds one inbox message row; only isClicked can change after construction.
 */
package unnamed

internal data class InboxEntity(
        val id: Long,
        val campaignId: String,
        var isClicked: Int,
        val tag: String,
        val receivedTime: Long,
        val expiry: Long,
        val payload: String
)
