/*
 * Drives the credit-simulation and trade-in screens. It loads vehicle, place, colour, accessory
 * and price data through CreditSimulationRepository and exposes each result as a LiveData of
 * Resource. Most loaders follow one pattern: post LoadingState, await a repository call, and pass
 * its result to handleResult with callbacks that post SuccessState with the payload or ErrorState
 * with the message. The three calls that send user data (price prediction, credit inquiry and
 * email) read a session token from CachePrefs first and post EmptyState and stop when it is null.
 * Otherwise they send a copy of the request whose c field is built by JsonHelper.toSaltString from
 * selected fields. Screens observe the public read-only LiveData, while only this class writes the
 * private mutable ones.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleColorModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehiclePlaceModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleVarianceModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch
import java.util.Locale

class CreditSimulationViewModel(
    private val repository: CreditSimulationRepository,
    repositoryCar: GetVehicleRepository
) :
    BaseViewModel() {
    /**
     * Carries one request's state to observers. Only SuccessState sets data and only ErrorState
     * sets message, so LoadingState and EmptyState carry both as null; observers tell states apart
     * by subclass.
     */
    abstract class Resource<T>(val data: T? = null, val message: String? = null) {
        class SuccessState<T>(data: T?) : Resource<T>(data)
        class ErrorState<T>(error: String) : Resource<T>(message = error)
        class LoadingState<T> : Resource<T>()
        class EmptyState<T> : Resource<T>()
    }

    private val vehicleList = MutableLiveData<Resource<List<VehicleModel.VehicleData>>>()
    val vehicleListLive: LiveData<Resource<List<VehicleModel.VehicleData>>>
        get() = vehicleList

    private val variance = MutableLiveData<Resource<VehicleVarianceModel.VarianceData>>()
    val varianceLive: LiveData<Resource<VehicleVarianceModel.VarianceData>> get() = variance

    private val variantMrp = MutableLiveData<Resource<List<VariantMRPModel.DataVariant>>>()
    val variantMrpLive: LiveData<Resource<List<VariantMRPModel.DataVariant>>>
        get() = variantMrp

    private val colors = MutableLiveData<Resource<List<VehicleColorModel.ColorData>>>()
    val colorsLive: LiveData<Resource<List<VehicleColorModel.ColorData>>>
        get() = colors

    /**
     * Filled only as a side effect of getVariance, which posts the variance's colour list here; no
     * method posts LoadingState or ErrorState to it.
     */
    private val vehicleColors = MutableLiveData<Resource<List<VehicleVarianceModel.VehicleColor>>>()
    val vehicleColorsLive: LiveData<Resource<List<VehicleVarianceModel.VehicleColor>>>
        get() = vehicleColors

    private val accessories =
        MutableLiveData<Resource<List<VehicleAccessoriesModel.AccessoriesData>>>()
    val accessoriesLive: LiveData<Resource<List<VehicleAccessoriesModel.AccessoriesData>>>
        get() = accessories

    /**
     * A plain list rather than a Resource, because filterSelectedAccessories computes it locally
     * without a request.
     */
    private val selectedAccessories =
        MutableLiveData<List<VehicleAccessoriesModel.AccessoriesData>>()
    val selectedAccessoriesLive: LiveData<List<VehicleAccessoriesModel.AccessoriesData>>
        get() = selectedAccessories

    private val modelMrp = MutableLiveData<Resource<List<ModelMRPModel.DataModelMrp>>>()
    val modelMrpLive: LiveData<Resource<List<ModelMRPModel.DataModelMrp>>>
        get() = modelMrp


    private val places = MutableLiveData<Resource<List<VehiclePlaceModel.DataPlace>>>()
    val placesLive: LiveData<Resource<List<VehiclePlaceModel.DataPlace>>> get() = places

    private val cityPlace = MutableLiveData<Resource<CreditCityModel.CityPlace>>()
    val cityPlaceLive: LiveData<Resource<CreditCityModel.CityPlace>> get() = cityPlace
    /**
     * Same LiveData object as cityPlaceLive under a second name; pricePrediction and
     * creditInquiryLiveData below are aliases in the same way.
     */
    val citiesLive get() = cityPlaceLive

    private val pricePredictionState = MutableLiveData<Resource<PricePredictionModel.Data>>()
    val pricePredictionStateLive: LiveData<Resource<PricePredictionModel.Data>>
        get() = pricePredictionState
    val pricePrediction get() = pricePredictionStateLive


    private val creditInquiry = MutableLiveData<Resource<CreditInquiryModel.CreditInquiryData>>()
    val creditInquiryLive: LiveData<Resource<CreditInquiryModel.CreditInquiryData>>
        get() = creditInquiry
    val creditInquiryLiveData get() = creditInquiryLive

    private var emailResult = MutableLiveData<Resource<String>>()
    val emailResultLive: LiveData<Resource<String>>
        get() = emailResult

    private val cars = MutableLiveData<Resource<List<CarModel.Data>>>()
    private val carDetail = MutableLiveData<Resource<CarDetailModel.Data>>()

    //trade in
    private val brandMrp = MutableLiveData<Resource<List<BrandMrpModel.DataMRPModel>>>()
    val brandMrpLive: LiveData<Resource<List<BrandMrpModel.DataMRPModel>>>
        get() = brandMrp

    private val tradeYears = MutableLiveData<Resource<List<TradeYearModel.DataYear>>>()
    val tradeYearsLive: LiveData<Resource<List<TradeYearModel.DataYear>>>
        get() = tradeYears

    private val tradeColors = MutableLiveData<Resource<List<TradeColorModel.DataColor>>>()
    val tradeColorsLive: LiveData<Resource<List<TradeColorModel.DataColor>>>
        get() = tradeColors

    suspend fun getAccessories(model: String) {
        // postValue hands the value to the main thread, and LiveData delivers only the latest
        // pending post, so a fast reply can replace LoadingState before observers see it. A
        // success with a null payload posts nothing and leaves LoadingState in place; the same
        // holds for the other loaders here.
        accessories.postValue(Resource.LoadingState())
        handleResult(repository.fetchAccessories(model), onSuccess = {
            it?.let { accessories.postValue(Resource.SuccessState(it.accessories)) }
        }, onError = { m, _ ->
            accessories.postValue(Resource.ErrorState(m))
        })
    }

    suspend fun getBrandTradeIn() {
        // Unlike the other loaders this uses setValue, which LiveData requires to run on the main
        // thread, so this suspend function must be called from there.
        brandMrp.value = (Resource.LoadingState())
        handleResult(repository.fetchBrandMrp(), onSuccess = {
            it?.let { brandMrp.postValue(Resource.SuccessState(it)) }
        }, onError = { m, _ ->
            brandMrp.postValue(Resource.ErrorState(m))
        })

    }


    suspend fun getCities(province: String) {
        cityPlace.postValue(Resource.LoadingState())
        handleResult(repository.fetchCities(province), onSuccess = {
            cityPlace.postValue(Resource.EmptyState())
            it?.let { cityPlace.postValue(Resource.SuccessState(it)) }
        }, onError = { m, _ ->
            cityPlace.postValue(Resource.ErrorState(m))
        })
    }

    fun getColorCreditSimulation(model: String, variant: String) {
        // Not a suspend function: it returns at once and runs the request in a coroutine started
        // by launch on this view model's scope. getTradeColor and getTradeYear work the same way.
        launch {
            colors.postValue(Resource.LoadingState())
            handleResult(repository.fetchColors(model, variant), onSuccess = {
                it?.let { colors.postValue(Resource.SuccessState(it)) }
            }, onError = { m, _ ->
                colors.postValue(Resource.ErrorState(m))
            })
        }
    }

    suspend fun getModelByBrand(brand: String) {
        vehicleList.postValue(Resource.LoadingState())
        // The brand is upper-cased with the default locale before the request, e.g. "pajero" is
        // sent as "PAJERO"; in a locale with other casing rules, such as Turkish, the letters can
        // differ.
        handleResult(repository.fetchModels(brand.toUpperCase(Locale.getDefault())), onSuccess = {
            it?.let { vehicleList.postValue(Resource.SuccessState(it)) }
        }, onError = { m, _ ->
            vehicleList.postValue(Resource.ErrorState(m))
        })
    }

    suspend fun getModelTradeIn(brand: String) {
        modelMrp.postValue(Resource.LoadingState())
        handleResult(repository.fetchModelMrp(brand), onSuccess = {
            it?.let { modelMrp.postValue(Resource.SuccessState(it)) }
        }, onError = { m, _ ->
            modelMrp.postValue(Resource.ErrorState(m))
        })
    }

    suspend fun getPricePrediction(value: PostPriceProduction) {
        // Without a token nothing is sent and the state goes straight to EmptyState, with no
        // LoadingState before it.
        val token = CachePrefs.instance.sessionToken
        if (token == null) {
            pricePredictionState.postValue(Resource.EmptyState())
            return
        }
        // The copy keeps every field and sets only c, built from nine trimmed values in
        // alphabetical key order. Distance and year go through toString before trimming, and a
        // brand of " abc " is placed in c as "abc".
        val productionDataWithSalt = value.copy(
            c = JsonHelper.toSaltString(
                arrayListOf(
                    ModelSalt("brand", value.brand.trim().toString()),
                    ModelSalt("city", value.city.trim().toString()),
                    ModelSalt("color", value.color.trim().toString()),
                    ModelSalt("distance", value.distance.toString().trim().toString()),
                    ModelSalt("model", value.model.trim().toString()),
                    ModelSalt("province", value.province.trim().toString()),
                    ModelSalt("transmission", value.transmission.trim().toString()),
                    ModelSalt("variant", value.variant.trim().toString()),
                    ModelSalt("year", value.year.toString().trim().toString()),
                )
            )
        )
        handleResult(
            repository.fetchPricePrediction(token, productionDataWithSalt),
            onSuccess = {
                it?.let {
                    pricePredictionState.postValue(Resource.SuccessState(it))
                }
            },
            onError = { m, _ ->
                errorEvent.postValue(ResultEvent.ErrorResource(m))
                pricePredictionState.postValue(Resource.ErrorState(m))
            })


    }

    suspend fun getProvince() {
        places.postValue(Resource.LoadingState())
        handleResult(repository.fetchProvinces(), onSuccess = {
            it?.let { places.postValue(Resource.SuccessState(it)) }
        }, onError = { m, _ ->
            places.postValue(Resource.ErrorState(m))
        })
    }

    fun getTradeColor(brand: String, model: String, unit_type: String, year: String) {
        launch {
            tradeColors.postValue(Resource.LoadingState())
            handleResult(
                repository.fetchTradeColors(brand, model, unit_type, year),
                onSuccess = {
                    it?.let { tradeColors.postValue(Resource.SuccessState(it)) }
                },
                onError = { m, _ ->
                    tradeColors.postValue(Resource.ErrorState(m))
                })
        }
    }

    fun getTradeYear(brand: String, model: String, unit_type: String) {
        launch {
            tradeYears.postValue(Resource.LoadingState())
            handleResult(repository.fetchTradeYears(brand, model, unit_type), onSuccess = {
                it?.let {
                    tradeYears.postValue(Resource.SuccessState(it))
                }
            }, onError = { m, _ ->
                tradeYears.postValue(Resource.ErrorState(m))
            })
        }
    }

    suspend fun getVariance(model: String) {
        variance.postValue(Resource.LoadingState())
        handleResult(repository.fetchVariance(model.toUpperCase(Locale.getDefault())),
            onSuccess = {
                it?.let { varianceData ->
                    variance.postValue(Resource.SuccessState(varianceData))
                    // A variance with null colors still posts SuccessState with an empty list, so
                    // colour observers always receive a list.
                    vehicleColors.postValue(Resource.SuccessState(varianceData.colors ?: emptyList()))

                }
            },
            onError = { m, _ ->
                Logger.log(m)
                variance.postValue(Resource.ErrorState(m))
            })
    }

    suspend fun getVarianceTradeIn(model: String, variant: String) {
        variantMrp.postValue(Resource.LoadingState())
        handleResult(repository.fetchVariantMrp(model, variant),
            onSuccess = {
                it?.let { variants ->
                    variantMrp.postValue(Resource.SuccessState(variants))

                }
            },
            onError = { m, _ ->
                errorEvent.postValue(ResultEvent.ErrorResource(m))
                variantMrp.postValue(Resource.ErrorState(m))
            })
    }

    suspend fun sendResultToEmail(email: PostInquiryToEmail) {
        val token = CachePrefs.instance.sessionToken
        // LoadingState is posted before the token check here, so a missing token gives
        // LoadingState followed by EmptyState, of which observers may see only the last.
        emailResult.postValue(Resource.LoadingState())
        if (token == null) {
            emailResult.postValue(Resource.EmptyState())
            return
        }
        // copy is called positionally: history_id and prediction_id are passed back unchanged, and
        // the third parameter receives the string built from those two ids.
        val inquiry = email.copy(
            email.history_id,
            email.prediction_id,
            JsonHelper.toSaltString(
                arrayListOf(
                    ModelSalt("history_id", email.history_id.toString().trim()),
                    ModelSalt("prediction_id", email.prediction_id.toString().trim())
                )
            )
        )
        // This uses the simple callback form; only its second argument, the result string, becomes
        // SuccessState. The mail call answers no data (its type, ResponseBody, is never parsed).
        handleResultSimpleCallback(repository.sendInquiryEmail(token, inquiry),
            onSuccess = { _: Any?, result ->
                result?.let {
                    emailResult.postValue(Resource.SuccessState(it))
                }
            }, onError = { m, _ ->
                emailResult.postValue(Resource.ErrorState(m))
            })
    }

    /**
     * Keeps selected items in their input order, e.g. [A selected, B not, C selected] gives [A,
     * C]; an empty list, or one with nothing selected, posts an empty list. Nothing in this method
     * suspends.
     */
    suspend fun filterSelectedAccessories(list: List<VehicleAccessoriesModel.AccessoriesData>) {
        val result = mutableListOf<VehicleAccessoriesModel.AccessoriesData>()
        list.forEach {
            if (it.isSelected) {
                result.add(it)
            }
        }
        selectedAccessories.postValue(result)
    }

    suspend fun submitCreditSimulation(inquiry: PostCreditInquiry) {
        // As in sendResultToEmail, LoadingState comes before the token check, so a missing token
        // ends in EmptyState after it.
        creditInquiry.postValue(Resource.LoadingState())

        val token = CachePrefs.instance.sessionToken
        if (token == null) {
            creditInquiry.postValue(Resource.EmptyState())
            return
        }
        // Ten fields always go into c. Numeric ones are converted with toString, while brand,
        // model, variant, color and accessories are passed as they are, without the trimming
        // getPricePrediction applies.
        val list = arrayListOf(
            ModelSalt("car_id", inquiry.car_id.toString()),
            ModelSalt("brand", inquiry.brand),
            ModelSalt("model", inquiry.model),
            ModelSalt("variant", inquiry.variant),
            ModelSalt("color", inquiry.color),
            ModelSalt("accessories", inquiry.accessories),
            ModelSalt("unit_price", inquiry.unit_price.toString()),
            ModelSalt("caroserie", inquiry.caroserie.toString()),
            ModelSalt("tenor_in_months", inquiry.tenor_in_months.toString()),
            ModelSalt("simulation_value", inquiry.simulation_value.toString()),
        )
        // prediction_id is appended only when it is non-null, and the value sent is its toString
        // form rather than the converted Int.
        inquiry.prediction_id?.toInt()?.let {
            list.add(ModelSalt("prediction_id", inquiry.prediction_id.toString()))
        }
        // Only c changes in the copy; the other inquiry fields are sent as the caller gave them.
        val value = inquiry.copy(c = JsonHelper.toSaltString(list))
        handleResult(repository.fetchCreditInquiry(token, value), onSuccess = {
            it?.let { creditInquiry.postValue(Resource.SuccessState(it)) }
        }, onError = { s: String, _ ->
            creditInquiry.postValue(Resource.ErrorState(s))
            errorEvent.postValue(ResultEvent.ErrorResource(s))
        })
    }


}
