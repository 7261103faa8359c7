/*
 * Wraps the credit-simulation remote data source: location lookups; new-vehicle models, variants,
 * colors and accessories; trade-in brand, model, variant, year and color lookups; and
 * token-authenticated inquiry, price prediction and result sharing. No method keeps state or
 * changes its arguments; each forwards its parameters by name to one data source method.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostCreditInquiry
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostInquiryToEmail
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostPriceProduction
import id.co.sellara.mitsubishimotors.features.creditSimulation.source.CreditSimulationDataSource

/**
 * Every method runs one remote data source call inside executeSafely, so callers get an ApiResult, never the raw call.
 */
class CreditSimulationRepository(private val remoteDataSource: CreditSimulationDataSource, networkStateManager: NetworkStateManager) : ApiCallHelper(networkStateManager){

    /**
     * fetchProvinces takes no filter, while fetchCities passes its province straight to getCities.
     */
    suspend fun fetchProvinces() = executeSafely { remoteDataSource.getProvince() }
    suspend fun fetchCities(province: String) = executeSafely { remoteDataSource.getCities(province = province) }
    /**
     * The MRP calls chain: brand alone here, then brand for models, then brand plus model in
     * fetchVariantMrp.
     */
    suspend fun fetchBrandMrp() = executeSafely { remoteDataSource.getBrandMRP() }
    suspend fun fetchModelMrp(brand: String) = executeSafely { remoteDataSource.getModelMRP(brand = brand) }
    /**
     * The trade-in brand and model, in that order.
     */
    suspend fun fetchVariantMrp(brand: String, model: String) = executeSafely { remoteDataSource.getVariantMRP(brand = brand, model = model) }
    suspend fun fetchModels(brand: String) = executeSafely { remoteDataSource.getModelByBrand(brand = brand) }
    /**
     * Colors need both model and variant, whereas variance and accessories need only the model.
     */
    suspend fun fetchColors(model: String, variant: String) = executeSafely { remoteDataSource.getColorCreditSimulation(model = model, variant = variant) }
    suspend fun fetchVariance(model: String) = executeSafely { remoteDataSource.getVariance(model = model) }
    suspend fun fetchAccessories(model: String) = executeSafely { remoteDataSource.getAccessoriesByModel(model = model) }
    /**
     * The session token and the inquiry body pass through unchanged.
     */
    suspend fun fetchCreditInquiry(token: String, param: PostCreditInquiry) = executeSafely { remoteDataSource.getCreditEnquiry(token = token, body = param) }
    /**
     * The trade-in year lookup needs brand, model and unit type; fetchTradeColors adds the chosen
     * year as a fourth filter.
     */
    suspend fun fetchTradeYears(brand: String, model: String, unitType: String) = executeSafely { remoteDataSource.getTradeYear(brand = brand, model = model, unitType = unitType) }
    suspend fun fetchTradeColors(brand: String, model: String, unitType: String, year: String) = executeSafely { remoteDataSource.getTradeColor(brand = brand, model = model, unitType = unitType, year = year) }
    suspend fun fetchPricePrediction(token: String, param: PostPriceProduction) = executeSafely { remoteDataSource.getPricePrediction(token = token, body = param) }
    /**
     * Email and WhatsApp sharing take the same token and PostInquiryToEmail body but call
     * different data source methods.
     */
    suspend fun sendInquiryEmail(token: String, param: PostInquiryToEmail) = executeSafely { remoteDataSource.sendInquiryResult(token = token, body = param) }
    suspend fun postWhatsappResult(token: String, param: PostInquiryToEmail) = executeSafely { remoteDataSource.sendWhatsappResult(token = token, body = param) }
}
