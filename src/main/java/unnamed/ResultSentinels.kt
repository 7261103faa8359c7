@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")
package unnamed

object ResultSentinels {
    private val CONDITION_FALSE = Tag("CONDITION_FALSE")
    private val LIST_EMPTY = Tag("LIST_EMPTY")
    @JvmStatic
    val conditionFalse: Any get() = CONDITION_FALSE
    // unwraps a removed marker to the item it holds
    @JvmStatic
    fun Any.toResult(): BaseJob = if (this is RemovedItem) this.value else this as BaseJob
}
