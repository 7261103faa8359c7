/*
 * Exposes the real-time service booking operations as suspend functions, each handing one data
 * source call to the inherited executeSafely as a lambda. The data source call therefore runs only
 * when executeSafely invokes that lambda. The networkStateManager is not kept here and goes
 * straight to the ApiCallHelper constructor. Each return type is inferred from executeSafely and
 * the wrapped call, so changing a data source signature changes this class's public types too.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CreateBookingResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeBookingDisclaimerModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeServiceBookingModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCostEstimationPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbDealerSuggestionPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceAdvisorPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceTypePostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingDetailModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.source.RealtimeServiceBookingDataSource
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call

/**
 * Every call takes the token as an argument. This class keeps no session state and forwards each
 * call through executeSafely.
 */
class RealtimeServiceBookingRepository(
    private val dataSource: RealtimeServiceBookingDataSource,
    networkStateManager: NetworkStateManager
) : ApiCallHelper(networkStateManager) {

    /**
     * status has no default and follows two defaulted parameters, so a caller relying on the
     * defaults must name it: fetchServiceBookings(token, status = 2) sends limit 50 and offset 0.
     */
    suspend fun fetchServiceBookings(
        token: String,
        limit: Int = 50,
        offset: Int = 0,
        status: Int
    ) = executeSafely {
        // limit, offset and status reach the data source unchanged and in that order, with no
        // range check, so a zero or negative limit is passed as given.
        dataSource.getServiceBooking(token, limit, offset, status)
    }

    /**
     * bookingId is an Int here, while updateBooking and submitQuestionnaire take their ids as
     * String, so callers holding one form must convert.
     */
    suspend fun fetchBookingDetail(token: String, bookingId: Int) = executeSafely {
        dataSource.getDetailServiceBooking(token, bookingId)
    }

    /**
     * Unlike the other functions, this one takes no token and passes none to the data source.
     */
    suspend fun fetchDisclaimer() = executeSafely {
        dataSource.getRealtimeBookingDisclaimer()
    }

    /**
     * Uses the same RtbCreateBookingPostModule body as updateBooking; creation sends it with no
     * id.
     */
    suspend fun createBooking(
        token: String,
        postCreateBooking: RtbCreateBookingPostModule
    ) = executeSafely {
        dataSource.postRTBCreate(token, postCreateBooking)
    }

    suspend fun updateBooking(
        token: String,
        id: String,
        postUpdateBooking: RtbCreateBookingPostModule
    ) = executeSafely {
        // The id goes between the token and the body, matching the data source's parameter order.
        dataSource.updateRTBCreate(token, id, postUpdateBooking)
    }

    /**
     * The RtbServiceTypePostModule body here is also used by fetchServiceRecommendations and
     * fetchCarAccessories, so a change to that model affects all three requests.
     */
    suspend fun fetchServiceTypes(
        token: String,
        postServiceType: RtbServiceTypePostModule
    ) = executeSafely {
        dataSource.postRealtimeServiceType(token, postServiceType)
    }

    suspend fun fetchServiceRecommendations(
        token: String,
        postServiceRecommendation: RtbServiceTypePostModule
    ) = executeSafely {
        dataSource.postServiceRecommendation(token, postServiceRecommendation)
    }

    /**
     * The cost estimation body is forwarded unaltered; no fields are filled in or checked here.
     */
    suspend fun estimateCost(
        token: String,
        postCostEstimation: RtbCostEstimationPostModule
    ) = executeSafely {
        dataSource.postCostEstimation(token, postCostEstimation)
    }

    /**
     * The advisor request body is passed through as given, after the token.
     */
    suspend fun fetchServiceAdvisors(
        token: String,
        body: RtbServiceAdvisorPostModule
    ) = executeSafely {
        dataSource.postServiceAdvisor(token, body)
    }

    suspend fun fetchCarAccessories(
        token: String,
        postServiceType: RtbServiceTypePostModule
    ) = executeSafely {
        dataSource.postAccessories(token, postServiceType)
    }

    /**
     * The dealer suggestion body is forwarded unaltered with the token.
     */
    suspend fun suggestDealers(
        token: String,
        body: RtbDealerSuggestionPostModule
    ) = executeSafely {
        dataSource.postDealerSuggestion(token, body)
    }

    /**
     * The result type comes from the data source call, BaseDataModel<QuestionnaireModel>.
     */
    suspend fun submitQuestionnaire(
        token: String,
        bookingId: String,
        requestQuestionnair: QuestionnairePost
    ) = executeSafely {
        // bookingId is passed between the token and the questionnaire body, in the data source's
        // order.
        dataSource.requestQuestionnair(token, bookingId, requestQuestionnair)
    }
}
