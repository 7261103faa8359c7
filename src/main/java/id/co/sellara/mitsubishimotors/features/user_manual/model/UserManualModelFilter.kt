/*
 * Wraps a list of filter entries, each pairing a model name with its years.
 */
package id.co.sellara.mitsubishimotors.features.user_manual.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class UserManualModelFilter : BaseDataModel<List<UserManualModelFilter.Data>>() {
    data class Data(
        val model : String,
        val year: List<Int>
    )
}
