package unnamed

class RemovedItem(@JvmField val value: BaseJob) {
    override fun toString(): String {
        return "Removed[$value]"
    }
}
