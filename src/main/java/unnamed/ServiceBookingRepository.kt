/*
 * Exposes service booking operations as suspend functions: a booking detail, paged booking lists
 * filtered by status, dealer services, a questionnaire request and a booking submission. Each one
 * passes its arguments unchanged to the data source.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBookingDataSource
import id.co.sellara.mitsubishimotors.features.servicebooking.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost

/**
 * Each method wraps one data source call in executeSafely from ApiCallHelper, which is given the state
 * manager.
 */
class ServiceBookingRepository(
    private val dataSource: ServiceBookingDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {

    suspend fun fetchServiceBookingDetail(token: String, id: Int) =
        executeSafely { dataSource.getDetailServiceBooking(token, id)}

    /**
     * status follows the defaulted limit (50) and offset (0), so a caller that skips those two
     * must pass status by name.
     */
    suspend fun fetchServiceBookings(token: String, limit: Int = 50, offset: Int = 0, status:Int) = executeSafely {
        dataSource.getServiceBooking(token, limit, offset, status)
    }

    suspend fun fetchDealerServices() = executeSafely {
        dataSource.getDealerService()
    }

    suspend fun requestQuestionnaire(token: String, id: String, body:QuestionnairePost) = executeSafely {
        dataSource.requestQuestionnair(token,id,body)
    }

    suspend fun submitServiceBooking2(token: String, body: ServiceBookingPost) = executeSafely {
        dataSource.submitServiceBooking(token, body)
    }
}
