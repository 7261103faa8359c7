/*
 * Assigns the received questionnaire directly to questionnaireEvent rather than posting it, so
 * null data is stored as null.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnaireModel

/**
 * Success handler for questionnaire
 */
class QuestionnaireSuccessHandler(
    private val vm: RealTimeServiceBookingViewModel
) : (QuestionnaireModel?) -> Unit {
    override fun invoke(data: QuestionnaireModel?) {
        vm.questionnaireEvent.value = data
    }
}
