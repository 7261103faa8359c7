/*
 * Creates a real-time service booking directly on the RtbBackend's server for the backend's own
 * vehicle. It then asks the RealtimeBookingViewModel from the global Koin context for that
 * booking's questionnaire, passing a dealer code. The test waits for the view model's
 * questionnaire live event and checks that the webview link is the server's base URL, then the
 * questionnaire path, then the booking id.
 */
package handlers

import android.app.Application
import bookings.call
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnairePost
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rtb.RtbBackend
import unnamed.RealtimeBookingViewModel

/** The booking's QR code scanned at the dealer: the rating questionnaire's link reaches the view model's event. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtbQuestionnaireTest {
    private val backend = RtbBackend()

    @After
    fun stop() = backend.stop()

    @Test
    fun scannedDealerCodeGivesTheQuestionnaire() {
        // TemporalAdjusters.next picks the Monday strictly after the date seven days ahead. From a
        // Wednesday, seven days on is the next Wednesday and the Monday after it is 12 days out;
        // from a Monday, seven days on is a Monday, which next skips, giving 14 days. The date is
        // sent as dd-MM-yyyy.
        val date = LocalDate.now().plusDays(7).with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        val id = backend.backend.server.call("POST", "realtime-booking/create",
            """{"vehicle_id":${backend.ownVehicle()},"dealer_id":1,"booking_date":"$date","booking_time":"10:00","pickup_type":"tunggu",
            "service_category":"Servis Berkala","perbaikan":"101"}""", backend.token).getAsJsonObject("data").get("booking_id").asInt
        val vm = GlobalContext.get().get<RealtimeBookingViewModel>()
        // The call is launched in the view model's own coroutine scope, and the result arrives
        // through its live event.
        vm.launch { vm.requestQuestionnaire(id.toString(), QuestionnairePost("D001")) }
        backend.backend.waitFor { vm.questionnaireResultLiveEvent.value != null }
        assertEquals("${backend.backend.server.baseUrl}questionnaire/servicebooking/$id", vm.questionnaireResultLiveEvent.value!!.webview_link)
    }
}
