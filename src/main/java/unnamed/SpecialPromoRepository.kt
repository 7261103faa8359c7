/*
 * Exposes three suspend lookups on SpecialPromoDataSource. Each runs inside executeSafely from
 * ApiCallHelper, which receives the NetworkStateManager, so callers get an ApiResult2 instead of
 * the data source's raw value.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.specialevent.data.SpecialPromoDataSource
import id.co.sellara.mitsubishimotors.features.specialevent.model.CheckVehicle
import id.co.sellara.mitsubishimotors.features.specialevent.model.SpecialPromoModel

class SpecialPromoRepository(
    networkStateManager: NetworkStateManager,
    private val dataSource: SpecialPromoDataSource
) : ApiCallHelper(networkStateManager) {

    suspend fun getSpecialPromos(): ApiResult2<List<SpecialPromoModel.Data>> {
        return executeSafely {
            // The promo list is always requested with the fixed order "default".
            val orderBy = "default"
            dataSource.specialPromo(orderBy)
        }
    }

    suspend fun getSpecialPromoById(id:Int ): ApiResult2<SpecialPromoModel.Data> {
        return executeSafely {
            dataSource.specialPromoByID(id)
        }
    }

    /**
     * slaPeriod 50 and offset 0 are only defaults; they are passed to getVehicle unchanged.
     */
    suspend fun getVehicleCheck(vehicleId:String, slaPeriod: Int = 50, offset: Int = 0 ): ApiResult2<List<CheckVehicle.Data>> {
        return executeSafely {
            dataSource.getVehicle(vehicleId, slaPeriod, offset)
        }
    }

}
