/*
 * Groups request bodies for VIN sharing, VIN requests, approve/reject, vehicle deletion and member
 * removal; each carries a c field that defaults to an empty string.
 */
package id.co.sellara.mitsubishimotors.features.getvehicle.model

class PostShareVinRequestModel {
    data class PostVinEngineNumber(
        val vin: String?,
        val engine_number: String?,
        val c: String? = ""
    )

    data class PostRequestVin(
        val vin: String?,
        val engine_number: String?,
        val request_type: Int?,
        val c: String? = ""
    )

    data class PostApproveRejectVin(
        val id: Int?,
        val c: String? = ""
    )

    /**
     * Unlike its siblings, id is non-null here, and new_owner stays null unless the caller
     * supplies one.
     */
    data class DeleteVehicleRevamp(
        val id: Int,
        val new_owner: Int? = null,
        val c: String = ""
    )

    data class PostDeleteMember(
        val id: Int?,
        val member_id: Int?,
        val c: String? = ""
    )
}
