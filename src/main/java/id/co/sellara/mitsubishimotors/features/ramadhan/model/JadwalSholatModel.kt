/*
 * Response wrapper whose Data holds a date plus six time strings keyed by prayer name, each
 * defaulting to empty so Data builds without arguments.
 */
package id.co.sellara.mitsubishimotors.features.ramadhan.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class JadwalSholatModel: BaseDataModel<JadwalSholatModel.Data>() {
    data class Data(val ashar: String = "",
                    val date: String = "",
                    val dhuhur: String = "",
                    val imsak: String = "",
                    val isya: String = "",
                    val magrib: String = "",
                    val subuh: String = "")
}
