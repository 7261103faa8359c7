/*
 * Response type of getRequestDeleteAccountShareVin; its payload holds a single nullable
 * have_members flag that defaults to false.
 */
package id.co.sellara.mitsubishimotors.features.getprofile.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class ShareVinDeleteAccount : BaseDataModel<ShareVinDeleteAccount.DataShareVin>() {
    data class DataShareVin(
        val have_members: Boolean? = false)
}
