/*
 * Turns the outcomes of the real-time booking requests into Resource values on
 * RealtimeBookingViewModel's LiveData. Each class implements a Kotlin function type, so an
 * instance can be passed wherever a lambda of that shape is expected, and it holds only the view
 * model it writes to. A consumer and its error handler share one LiveData, so an observer sees
 * whichever of success or error was posted last. postValue hands the value to the main thread, and
 * if several values are posted before it runs, observers get only the last.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeBookingDisclaimerModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import unnamed.RealtimeBookingViewModel.Resource

/*
 * Result handlers of RealtimeBookingViewModel: a consumer posts the data of a successful call to
 * its LiveData as SuccessResource, an error handler posts the message as ErrorResource.
 */

class ResultCarAccessoriesConsumer(private val viewModel: RealtimeBookingViewModel) : (List<CarAccessoriesResultModel.Data>) -> Unit {
    override fun invoke(data: List<CarAccessoriesResultModel.Data>) {
        // An empty list is posted as a success too; nothing here tells it apart from a filled one.
        viewModel._carAccessoriesResult.postValue(Resource.SuccessResource(data))
    }
}

class ResultCarAccessoriesErrorHandler(private val viewModel: RealtimeBookingViewModel) : (String, ApiResult<List<CarAccessoriesResultModel.Data>>) -> Unit {
    /**
     * The ApiResult parameter is not read, so only the message reaches observers and any other
     * detail of the failed call is dropped.
     */
    override fun invoke(message: String, result: ApiResult<List<CarAccessoriesResultModel.Data>>) {
        viewModel._carAccessoriesResult.postValue(Resource.ErrorResource(message))
    }
}

class ResultServiceRecommendationConsumer(private val viewModel: RealtimeBookingViewModel) : (List<RTBServiceRecommendationResult.Data>) -> Unit {
    override fun invoke(data: List<RTBServiceRecommendationResult.Data>) {
        // Recommendations go to their own LiveData, separate from the accessories, so the two
        // requests can finish in any order.
        viewModel._rtbServiceRecommendationResult.postValue(Resource.SuccessResource(data))
    }
}

class ResultServiceRecommendationErrorHandler(private val viewModel: RealtimeBookingViewModel) : (String, ApiResult<List<RTBServiceRecommendationResult.Data>>) -> Unit {
    override fun invoke(message: String, result: ApiResult<List<RTBServiceRecommendationResult.Data>>) {
        viewModel._rtbServiceRecommendationResult.postValue(Resource.ErrorResource(message))
    }
}

class ResultServiceTypeConsumer(private val viewModel: RealtimeBookingViewModel) : (RTBServiceTypeResultModel.Data) -> Unit {
    override fun invoke(data: RTBServiceTypeResultModel.Data) {
        // This is a single data object, not a list, so the success wraps one service type detail.
        viewModel._rtbServiceTypeResult.postValue(Resource.SuccessResource(data))
    }
}

class ResultServiceTypeErrorHandler(private val viewModel: RealtimeBookingViewModel) : (String, ApiResult<RTBServiceTypeResultModel.Data>) -> Unit {
    override fun invoke(message: String, result: ApiResult<RTBServiceTypeResultModel.Data>) {
        // This replaces any earlier success on the same LiveData, so observers now get the error
        // in place of a service type that was posted before.
        viewModel._rtbServiceTypeResult.postValue(Resource.ErrorResource(message))
    }
}

/**
 * Dealer suggestions have only a consumer here; their failures go through
 * ResultBookingErrorHandler to the shared error event instead of rtbDealerResult.
 */
class ResultDealerSuggestionsConsumer(private val viewModel: RealtimeBookingViewModel) : (List<DealerSuggestionResultModel.Data>) -> Unit {
    override fun invoke(data: List<DealerSuggestionResultModel.Data>) {
        viewModel._rtbDealerResult.postValue(Resource.SuccessResource(data))
    }
}

class ResultServiceAdvisorConsumer(private val viewModel: RealtimeBookingViewModel) : (List<ServiceTypeAdvisorResultModel.Data>) -> Unit {
    override fun invoke(data: List<ServiceTypeAdvisorResultModel.Data>) {
        // A new post replaces the advisor list that observers received before.
        viewModel._rtbServiceAdvisorResult.postValue(Resource.SuccessResource(data))
    }
}

class ResultServiceAdvisorErrorHandler(private val viewModel: RealtimeBookingViewModel) : (String, ApiResult<List<ServiceTypeAdvisorResultModel.Data>>) -> Unit {
    override fun invoke(message: String, result: ApiResult<List<ServiceTypeAdvisorResultModel.Data>>) {
        viewModel._rtbServiceAdvisorResult.postValue(Resource.ErrorResource(message))
    }
}

class ResultCostEstimationConsumer(private val viewModel: RealtimeBookingViewModel) : (RTBCostEstimationResultModel.Data) -> Unit {
    override fun invoke(data: RTBCostEstimationResultModel.Data) {
        // The cost estimate arrives as one data object and is wrapped as it is.
        viewModel._costEstimationResult.postValue(Resource.SuccessResource(data))
    }
}

class ResultCostEstimationErrorHandler(private val viewModel: RealtimeBookingViewModel) : (String, ApiResult<RTBCostEstimationResultModel.Data>) -> Unit {
    override fun invoke(message: String, result: ApiResult<RTBCostEstimationResultModel.Data>) {
        viewModel._costEstimationResult.postValue(Resource.ErrorResource(message))
    }
}

class ResultRtbDisclaimerConsumer(private val viewModel: RealtimeBookingViewModel) : (RealtimeBookingDisclaimerModel.Data) -> Unit {
    override fun invoke(data: RealtimeBookingDisclaimerModel.Data) {
        // The disclaimer is written to getDisclaimerLiveEvent rather than to an underscored
        // backing field.
        viewModel.getDisclaimerLiveEvent.postValue(Resource.SuccessResource(data))
    }
}

class ResultRtbDisclaimerErrorHandler(private val viewModel: RealtimeBookingViewModel) : (String, ApiResult<RealtimeBookingDisclaimerModel.Data>) -> Unit {
    override fun invoke(message: String, result: ApiResult<RealtimeBookingDisclaimerModel.Data>) {
        viewModel.getDisclaimerLiveEvent.postValue(Resource.ErrorResource(message))
    }
}

/** Error path of the dealer suggestion request: the message goes to the shared error event. */
class ResultBookingErrorHandler(private val viewModel: RealtimeBookingViewModel) : (String, ApiResult<*>) -> Unit {
    override fun invoke(message: String, result: ApiResult<*>) {
        // This assigns value directly instead of posting, so it has to run on the main thread. It
        // emits a ResultEvent rather than a Resource, so the booking LiveData keep their last
        // state.
        viewModel.errorEvent.value = ResultEvent.ErrorResource(message)
    }
}
