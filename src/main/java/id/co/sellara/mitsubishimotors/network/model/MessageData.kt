/*
 * Title and description pair; both are required and non-null.
 */
package id.co.sellara.mitsubishimotors.network.model

data class MessageData(
        val title: String,
        val description: String
)
