/*
 * Lets the adapter bind a dealer and receive updated copies.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel

interface DealerBinder {
    fun bind(data: DealerModel.Data)
    fun setDataListener(listener: (DealerModel.Data) -> Unit)
}
