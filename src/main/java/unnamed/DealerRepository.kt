/*
 * Turns dealer screen requests into DealerDataSource calls, each wrapped in executeSafely from
 * BaseRepository, which returns the call's outcome as an ApiResult. The constructor hands the
 * network state manager to BaseRepository. fetchDealers is the only method that reshapes its
 * arguments: it converts a page index into an offset and fills absent text filters before the
 * call. The other methods pass their arguments straight through.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.dealer.DealerDataSource
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerPostFavorite
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerTypeModel
import id.co.sellara.mitsubishimotors.features.dealer.model.ProvincesModel

class DealerRepository(
    private val dataSource: DealerDataSource,
    stateManager: NetworkStateManager
) : BaseRepository(stateManager) {

    /**
     * page counts pages of size dealers; null filters are sent as empty strings or left out.
     */
    suspend fun fetchDealers(
        size: Int = 10,
        page: Int = 0,
        sessionToken: String,
        userId: String? = null,
        province: Int? = null,
        city: Int? = null,
        serviceId: String? = null,
        q: String? = null,
        facility: Int? = null,
        dealerTypeRamadhan: String? = null,
        operationalHour: String? = null,
        operationalDays: String? = null,
        types: String? = null,
        lat: Double? = null,
        lng: Double? = null,
        dealerUnit: String? = null,
        from: String? = null,
        facilityId: String? = null
    ): ApiResult<List<DealerModel.Data>?> = executeSafely {
        // The second argument is page * size, so page 3 with size 10 passes 30; numeric filters
        // and coordinates stay null, and the twelfth argument is always an empty string.
        dataSource.getDealer(
            size,
            page * size,
            q ?: "",
            lat,
            lng,
            province,
            city,
            from ?: "",
            facilityId ?: "",
            dealerUnit ?: "",
            userId ?: "",
            "",
            dealerTypeRamadhan ?: "",
            serviceId ?: "",
            types ?: "",
            facility,
            operationalDays ?: "",
            operationalHour ?: "",
            sessionToken
        )
    }

    suspend fun fetchDetailDealer(
        id: Int,
        token: String
    ): ApiResult<DealerModel.Data> = executeSafely {
        dataSource.getDetailDealer(id, token)
    }

    suspend fun fetchRamadhanDealerTypes(): ApiResult<List<DealerTypeModel.Data>?> = executeSafely {
        dataSource.getRamadhanDealerType()
    }

    suspend fun fetchProvinces(): ApiResult<List<ProvincesModel.Data>?> = executeSafely {
        dataSource.getProvinces()
    }

    /**
     * Adding and removing a favorite send the same token and body shape, and either result's data
     * may be null.
     */
    suspend fun addFavorite2(token: String, data: DealerPostFavorite): ApiResult<DealerModel.Data?> =
        executeSafely {
            dataSource.addFavorite(token, data)
        }

    suspend fun removeFavorite2(
        token: String,
        data: DealerPostFavorite
    ): ApiResult<DealerModel.Data?> = executeSafely {
        dataSource.removeFavorite(token, data)
    }
}
