/*
 * Heads a circular job-node list and always reports itself as connected and as its own network
 * info. Debug builds print its JobNode entries.
 */
@file:Suppress("EXPOSED_SUPER_CLASS", "OPT_IN_USAGE_ERROR")
package unnamed

class ActiveNodeList : HeadNode(), ConnectivityStatus {

	override val networkInfo:ActiveNodeList?
		get() = this

	override val isConnected: Boolean
		get() = true

	override fun toString(): String = if (DebugFlags.debug) formatList("Active") else super.toString()

	fun formatList(listName: String): String = buildString {
		append("List{").append(listName).append("}[")
		var first = true
		var node = next as BaseJob
		// The walk stops on returning to this head, so the list must be circular; nodes that are
		// not JobNode add nothing.
		while (node != this@ActiveNodeList) {
			if (node is JobNode) {
				if (first) first = false else append(", ")
				append(node)
			}
			node = node.nextNode
		}
		append("]")
	}
}
