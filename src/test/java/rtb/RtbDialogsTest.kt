/*
 * Tests the real-time booking's advisor and repair dialogs and the next-service bottom sheet. Each
 * test hosts them in a plain FragmentActivity whose activity-scoped view model first fetches data
 * from the stub server. The fetched list goes into the dialog's arguments and a row is tapped. The
 * confirm button must then publish the choice back on that same view model. row lays the list out
 * at a fixed size so the needed view holders exist before they are looked up.
 */
package rtb

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import android.widget.CheckBox
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceAdvisorPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceTypePostModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.idleUntil
import unnamed.R
import unnamed.RTBServiceAdvisorDialog
import unnamed.RTBServiceRecomendasiDialog
import unnamed.RealtimeBookingViewModel
import unnamed.ServiceScheduleFragment
import unnamed.RealtimeBookingViewModel.Resource
import java.time.Duration

/** The real-time booking's choosing dialogs: what the server offers, and the choice reaching the screen's view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RtbDialogsTest {
    private val backend = RtbBackend()

    @After
    fun stop() = backend.stop()

    /** The row's view [id] at [position], the list laid out and the looper past the click throttle. */
    private fun <V : View> row(list: RecyclerView, position: Int, id: Int): V {
        // Two seconds of looper time let pending posts run and the click throttle expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // An exact 1080 by 1920 measure and layout make the RecyclerView bind enough rows for the
        // one at position to exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** Service advisor: the dealer's advisors from the server; the tapped one is the booking's advisor. */
    @Test
    fun advisorDialogChoosesTheTappedAdvisor() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The dialog is shown on this host, so its choice is expected on this activity-scoped
        // instance.
        val vm = host.getViewModel<RealtimeBookingViewModel>()
        vm.setAdvisorServiceSuggestions(RtbServiceAdvisorPostModule(dealer_id = 1))
        assertTrue(idleUntil { vm.rtbServiceAdvisorResult.value is Resource.SuccessResource })
        val advisors = vm.rtbServiceAdvisorResult.value!!.data!!
        // The stub server must return exactly these two advisors, in this order.
        assertEquals(listOf("Andi", "Budi"), advisors.map { it.name })

        // The key must match the one the dialog reads, and the list is copied into an ArrayList so
        // it can go into a Bundle.
        val dialog = RTBServiceAdvisorDialog.newInstance(bundleOf("ListRecomendasiDialog" to ArrayList(advisors)))
        dialog.showNow(host.supportFragmentManager, "advisor")
        // Position 1 is the second advisor, so the chosen name must be the second entry the server
        // returned.
        row<View>(dialog.requireView().findViewById(R.id.rv_service_list), 1, R.id.cb_selected_advisor).performClick()
        dialog.requireView().findViewById<View>(R.id.btn_select_dealer).performClick()

        assertTrue(idleUntil { vm.selectedServiceAdvisor.value != null })
        assertEquals("Budi", vm.selectedServiceAdvisor.value?.name)
    }

    /** Repair list: the vehicle's service types from the server; only the ticked repairs are kept. */
    @Test
    fun repairDialogKeepsTheTickedRepairs() {
        val vehicleId = backend.ownVehicle()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val vm = host.getViewModel<RealtimeBookingViewModel>()
        vm.setServiceTypeFromPIcklist(RtbServiceTypePostModule(vehicle_id = vehicleId))
        assertTrue(idleUntil { vm.rtbServiceTypeResult.value is Resource.SuccessResource })
        val repairs = vm.rtbServiceTypeResult.value!!.data!!.perbaikan!!
        // At least two repairs are needed so that index 1 exists.
        assertTrue(repairs.size >= 2)

        val dialog = RTBServiceRecomendasiDialog.newInstance(bundleOf("ListRecomendasiDialog" to ArrayList(repairs)))
        dialog.showNow(host.supportFragmentManager, "repairs")
        // Only the second row is ticked, so the result must contain just that repair.
        row<CheckBox>(dialog.requireView().findViewById(R.id.rv_list), 1, R.id.serviceTypeCheckBox).isChecked = true
        dialog.requireView().findViewById<View>(R.id.btn_select_accessories).performClick()

        assertTrue(idleUntil { vm.serviceTypes.value != null })
        // Repairs are compared by kind_description, and the list must hold exactly the one ticked
        // entry.
        assertEquals(listOf(repairs[1].kind_description), vm.serviceTypes.value!!.map { it.kind_description })
    }

    /** Next service (a bottom sheet): the date it is given, and "Book Service" opens the booking chooser. */
    @Test
    fun scheduleSheetShowsTheDateAndOpensBooking() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = ServiceScheduleFragment().apply { arguments = bundleOf("datekey" to "12-01-2027") }
        sheet.showNow(host.supportFragmentManager, "next")
        // Breadth-first walk in which each level is the children of the previous one, stopping
        // when a level is empty. The sequence is lazy, so each later use walks the tree again.
        val views = generateSequence(listOf(sheet.requireView())) { level -> level.flatMap { v -> (v as? ViewGroup)?.children?.toList().orEmpty() }.ifEmpty { null } }.flatten()
        assertTrue(views.any { it is TextView && it.text.toString() == "12-01-2027" })

        // Lets the click throttle pass before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        views.first { it is Button && it.text.toString() == "Book Service" }.performClick()
        // The button must start a view intent for this link, checked by its data string.
        assertEquals("example://selectservicebooking", shadowOf(host).nextStartedActivity.dataString)
    }
}
