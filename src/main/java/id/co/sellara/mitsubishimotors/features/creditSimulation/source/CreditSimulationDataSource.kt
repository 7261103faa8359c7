/*
 * Declares the Retrofit endpoints for credit simulation, with relative paths resolved against the
 * base URL of the Retrofit instance that builds this interface. Catalog lookups use GET with query
 * parameters and form two narrowing chains. The first runs from brand to model to variance to
 * colors and accessories. The MRP trade-in chain runs from brand to model to variant to year to
 * color, and each step repeats the earlier selections as parameters. Price prediction, inquiry and
 * result delivery use POST with a request body and a "token" header. Each method returns an
 * unexecuted Call, so the caller must execute or enqueue it, and a Call can run only once.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.source

import id.co.sellara.mitsubishimotors.features.creditSimulation.model.BrandMrpModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.CreditCityModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.CreditInquiryModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.ModelMRPModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostCreditInquiry
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostInquiryToEmail
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostPriceProduction
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PricePredictionModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.TradeColorModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.TradeYearModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VariantMRPModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleAccessoriesModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleBrandModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleColorModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehiclePlaceModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleVarianceModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface CreditSimulationDataSource {
    /**
     * Both parameters are non-null, so Retrofit always adds limit and keyword to the query string,
     * even when keyword is empty.
     */
    @GET("credit-simulation/catalog/brands")
    fun getBrandList(@Query("limit") limit: Int, @Query("keyword") keyword: String): Call<VehicleBrandModel>

    @GET("credit-simulation/catalog/models/find")
    fun getModelByBrand(@Query("brand") brand: String): Call<VehicleModel>

    @GET("credit-simulation/catalog/units/find")
    fun getVariance(@Query("model") model: String): Call<VehicleVarianceModel>

    /**
     * Shares its path with getColorCreditSimulation, but this one sends only limit and no model or
     * variant filter.
     */
    @GET("credit-simulation/catalog/colors")
    fun getColor(@Query("limit") limit: Int): Call<VehicleColorModel>

    @GET("credit-simulation/catalog/colors")
    fun getColorCreditSimulation(@Query("model") model: String, @Query("variant") variant: String): Call<VehicleColorModel>

    @GET("credit-simulation/catalog/accessories/find")
    fun getAccessoriesByModel(@Query("model") model: String): Call<VehicleAccessoriesModel>

    @GET("credit-simulation/catalog/mrp-regions")
    fun getProvince(): Call<VehiclePlaceModel>

    @GET("credit-simulation/catalog/mrp-cities")
    fun getCities(@Query("province") province: String): Call<CreditCityModel>

    /**
     * The token goes in a header named "token", not in Authorization, and it is a required
     * non-null argument.
     */
    @POST("credit-simulation/price-prediction")
    fun getPricePrediction(@Header("token") token: String, @Body body: PostPriceProduction): Call<PricePredictionModel>

    @POST("credit-simulation/inquiry")
    fun getCreditEnquiry(@Header("token") token: String, @Body body: PostCreditInquiry): Call<CreditInquiryModel>

    /**
     * Takes the same body type as sendWhatsappResult. The payload is typed as ResponseBody here
     * and as Any there, so the WhatsApp response is converted without a concrete class.
     */
    @POST("credit-simulation/inquiry/email")
    fun sendInquiryResult(@Header("token") token: String, @Body body: PostInquiryToEmail): Call<BaseDataModel<ResponseBody>>

    @POST("credit-simulation/inquiry/whatsapp")
    fun sendWhatsappResult(@Header("token") token: String, @Body body: PostInquiryToEmail): Call<BaseDataModel<Any>>

    @GET("credit-simulation/catalog/mrp-brands")
    fun getBrandMRP(): Call<BrandMrpModel>

    @GET("credit-simulation/catalog/mrp-models")
    fun getModelMRP(@Query("brand") brand: String): Call<ModelMRPModel>

    @GET("credit-simulation/catalog/mrp-variants")
    fun getVariantMRP(@Query("brand") brand: String, @Query("model") model: String): Call<VariantMRPModel>

    /**
     * Needs the brand and model used for getVariantMRP plus the chosen unit_type, so those three
     * selections must be made before years can be fetched.
     */
    @GET("credit-simulation/catalog/mrp-years")
    fun getTradeYear(@Query("brand") brand: String, @Query("model") model: String, @Query("unit_type") unitType: String): Call<TradeYearModel>

    /**
     * Takes the year as a String query value on top of the three trade-year parameters, so all
     * four selections must be made before colors can be fetched.
     */
    @GET("credit-simulation/catalog/mrp-colors")
    fun getTradeColor(@Query("brand") brand: String, @Query("model") model: String, @Query("unit_type") unitType: String, @Query("year") year: String): Call<TradeColorModel>
}
