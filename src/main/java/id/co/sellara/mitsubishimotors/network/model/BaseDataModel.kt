/*
 * Generic reply wrapper whose fields outside code can only read; all start null.
 */
package id.co.sellara.mitsubishimotors.network.model

open class BaseDataModel<DATA> {
    var alerts: Alerts? = null
        private set
    var data: DATA? = null
        private set
    var error: Boolean? = null
        private set
    var message: MessageData? = null
        private set
}
