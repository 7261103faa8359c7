package unnamed

import id.co.sellara.mitsubishimotors.features.dealer.DealerDataSource
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerPostFavorite
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerTypeModel
import id.co.sellara.mitsubishimotors.features.dealer.model.ProvincesModel

/**
 * Each call goes through BaseRepository's executeSafely, so callers get an ApiResult instead of
 * the raw data source response.
 */
class DealerRepository(
    private val dataSource: DealerDataSource,
    stateManager: NetworkStateManager
) : BaseRepository(stateManager) {

    /**
     * Arguments reach getDealer by position, so their order must match its parameter list:
     * distance, rating, zipCode and region come before facility. Defaults ask for the first 50
     * dealers with no keyword and no filters.
     */
    suspend fun fetchDealers(
        limit: Int = 50,
        offset: Int = 0,
        keyword: String = "",
        latitude: Double? = null,
        longitude: Double? = null,
        provinceId: Int? = null,
        cityId: Int? = null,
        districtId: String? = null,
        type: String? = null,
        brand: String? = null,
        service: String? = null,
        sort: String? = null,
        order: String? = null,
        status: String? = null,
        facility: String? = null,
        distance: String? = null,
        rating: Int? = null,
        zipCode: String? = null,
        region: String? = null
    ): ApiResult<List<DealerModel.Data>?> = executeSafely {
        // facility is passed last to the data source
        dataSource.getDealer(
            limit,
            offset,
            keyword,
            latitude,
            longitude,
            provinceId,
            cityId,
            districtId,
            type,
            brand,
            service,
            sort,
            order,
            status,
            distance,
            rating,
            zipCode,
            region,
            facility
        )
    }

    /**
     * The token is handed to the data source unchanged; this method does not check it.
     */
    suspend fun fetchDetailDealer(
        id: Int,
        token: String
    ): ApiResult<DealerModel.Data> = executeSafely {
        dataSource.getDetailDealer(id, token)
    }

    /**
     * Items in the returned list may themselves be null.
     */
    suspend fun fetchRamadhanDealerTypes(): ApiResult<List<DealerTypeModel.Data?>> = executeSafely {
        dataSource.getRamadhanDealerType()
    }

    suspend fun fetchProvinces(): ApiResult<List<ProvincesModel.Data>?> = executeSafely {
        dataSource.getProvinces()
    }

    /**
     * The favorite calls return nullable dealer data, so callers must handle a null result.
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
