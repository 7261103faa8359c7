/*
 * Holds a campaign payload and its dismiss interval, with equality defined by both values.
 */
package unnamed

class SelfHandledCampaign(val payload: String, val dismissInterval: Long) {

    override fun toString(): String {
        return "SelfHandledCampaign(payload=$payload, dismissInterval=$dismissInterval)"
    }

    @Override
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelfHandledCampaign ) return false

        return this.payload == other.payload
                && this.dismissInterval == other.dismissInterval
    }

    @Override
    override fun hashCode(): Int {
        // Matches equals; for example, payload hash h and interval 5 give h * 31 + 5.
        return(this.payload.hashCode() * 31) + dismissInterval.hashCode()
    }
}
