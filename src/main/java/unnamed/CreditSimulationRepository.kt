package unnamed

import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostCreditInquiry
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostInquiryToEmail
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostPriceProduction
import id.co.sellara.mitsubishimotors.features.creditSimulation.source.CreditSimulationDataSource

/**
 * Every method runs one remote data source call inside safeApiCall, so callers get that helper's
 * result, never the raw call.
 */
class CreditSimulationRepository(private val remoteDataSource: CreditSimulationDataSource, networkStateManager: NetworkStateManager) : ApiCallHelper(networkStateManager){

    suspend fun getProvince() = safeApiCall { remoteDataSource.getProvince() }
    suspend fun getCities(province: String) = safeApiCall { remoteDataSource.getCities(param = province) }
    suspend fun getBrandMRP() = safeApiCall { remoteDataSource.getBrandMRP() }
    suspend fun getModelMRP(type: String) = safeApiCall { remoteDataSource.getModelMRP(param = type) }
    /**
     * The transmission value is sent as the engine parameter.
     */
    suspend fun getVariantMRP(type: String,transmission: String) = safeApiCall { remoteDataSource.getVariantMRP(type = type, engine = transmission) }
    suspend fun getModelByBrand(type: String) = safeApiCall { remoteDataSource.getModelByBrand(param = type) }
    suspend fun getColorCreditSimulation(type: String, color: String) = safeApiCall { remoteDataSource.getColorCreditSimulation(type = type, color = color) }
    suspend fun getVariance(type: String) = safeApiCall { remoteDataSource.getVariance(param = type) }
    /**
     * Accessories are looked up by model through getAccessoriesByModel.
     */
    suspend fun getAccessories(type: String) = safeApiCall { remoteDataSource.getAccessoriesByModel(param = type) }
    /**
     * The version string and the inquiry body pass through unchanged.
     */
    suspend fun postCreditEnquiry(version: String, param: PostCreditInquiry) = safeApiCall { remoteDataSource.getCreditEnquiry(version = version, param = param) }
    /**
     * The variance argument is sent as the year parameter.
     */
    suspend fun getTradeYear(type: String, model: String, variance: String) = safeApiCall { remoteDataSource.getTradeYear(type = type, model = model, year = variance) }
    suspend fun getTradeColor(type: String, model: String, year: String, color: String) = safeApiCall { remoteDataSource.getTradeColor(type = type, model = model, year = year, color = color) }
    suspend fun getModelPricePrediction(version: String, param: PostPriceProduction) = safeApiCall { remoteDataSource.getPricePrediction(version = version, param = param) }
    /**
     * A PostInquiryToEmail body is sent through sendWhatsappResult.
     */
    suspend fun postWhatsappResult(version: String, param: PostInquiryToEmail) = safeApiCall { remoteDataSource.sendWhatsappResult(version = version, param = param) }
}
