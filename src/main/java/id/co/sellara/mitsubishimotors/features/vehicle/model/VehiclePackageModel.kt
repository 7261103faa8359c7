/*
 * Carries a single payload with two optional sub-packages, msp and esp, which both use the
 * SubPackageModel layout.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VehiclePackageModel : BaseDataModel<VehiclePackageModel.Data>() {
        data class Data(
                val msp: SubPackageModel?,
                val esp: SubPackageModel?
        )
        /**
         * Shared by msp and esp, so a field added here appears in both; every field is nullable.
         */
        data class SubPackageModel(
                val package_type: String?,
                val registration_date: String?,
                val valid_until: String?,
                val duration: Int?,
                val km: Int?,
                val dealer_code: String?,
                val active_status: Int?,
                val active_status_text: String?,
                val certificate_file: String?,
        )
}
