/*
 * Covers share VIN from both sides: a member asking for an owned VIN through the add screen, the
 * share button on a vehicle form, and the owner approving requests. Server state is built with
 * backend.server.call using each account's token. Assigning CachePrefs.sessionToken makes the app
 * act as a different account. Dialogs are found by fragment tag and answered through their
 * buttons, and each step is awaited because a dialog appears only after its server response.
 */
package vehicles

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleAddActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerActivity
import unnamed.CachePrefs
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import bookings.call
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleShareVinActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.click
import unnamed.VehicleToolbarComponent

/** Share VIN: the owner's request list from the server, approving a request, and the new member listed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareVinScreenTest {
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    /** A member adds a VIN someone owns: the engine-number check leads to the owner-type dialog, whose "Anggota" asks the owner. */
    @Test
    fun memberRequestsAnOwnedVinFromTheApp() {
        // signIn returns the owner's token, which is used below for the owner's server calls.
        val owner = backend.signIn()
        backend.server.call("POST", "share-vin/vehicle", """{"vin":"MHMA1VIN000000001","engine_number":"4A91AB0001"}""", owner)
        backend.server.accounts.create("sari@example.com", null, "Sari", "secret")
        // From here on the app acts as the second account, while the owner's token is still held
        // for checking.
        CachePrefs.sessionToken = backend.server.call("POST", "user/login", """{"email":"sari@example.com","password":"secret"}""", null)
            .getAsJsonObject("data").get("token").asString
        val add = buildActivity(VehicleAddActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.et_vin_number).setText("MHMA1VIN000000001")
        click(add.findViewById<Button>(R.id.btn_submit_vin_number))
        val dialogs = add.supportFragmentManager
        backend.waitFor { dialogs.findFragmentByTag("success dialog")?.view != null }
        val engine = dialogs.findFragmentByTag("success dialog")!!.requireView()
        engine.findViewById<EditText>(R.id.inputEngineNumber).setText("4A91AB0001")
        // The engine dialog's yes is a LoadingButton, so the click goes to its inner button.
        click(engine.findViewById<LoadingButton>(R.id.btn_ya).button)
        backend.waitFor { dialogs.findFragmentByTag("input owner dialog")?.view != null }
        val ownerType = dialogs.findFragmentByTag("input owner dialog")!!.requireView()
        // Choosing the member option sends a request to the owner instead of claiming the vehicle.
        ownerType.findViewById<RadioGroup>(R.id.radio_user_type).check(R.id.radio_member)
        click(ownerType.findViewById<Button>(R.id.btn_ya))
        // The request is checked from the owner's side: the owner's request list holds exactly one
        // entry.
        backend.waitFor { backend.server.call("GET", "share-vin/request", null, owner).getAsJsonArray("data").size() == 1 }
    }

    /** The vehicle screen's share button opens share VIN for that vehicle: its card shows, its booking carries its id. */
    @Test
    fun shareVinOfTheOpenVehicleShowsItsCardAndBooksIt() {
        val token = backend.signIn()
        // The vehicle_id returned by registration goes into the edit link and is later compared
        // with the share intent's extra.
        val id = backend.server.call("POST", "share-vin/vehicle", """{"vin":"MHMA1VIN000000001","engine_number":"4A91AB0001"}""", token)
            .getAsJsonObject("data").get("vehicle_id").asInt
        val form = buildActivity(VehicleContainerActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("sellara://mvrevamp?type=edit&id=$id"))).setup().get()
        // The toolbar is reached through the activity's private binding field by reflection. This
        // breaks if that field is renamed or stops being a VehicleToolbarComponent.
        val bar = VehicleContainerActivity::class.java.getDeclaredField("binding").apply { isAccessible = true }.get(form)
        click((bar as VehicleToolbarComponent).toolbarShareVin)
        val share = shadowOf(form).nextStartedActivity
        // getIntExtra defaults to 0, so a missing extra fails the comparison.
        assertEquals(id, share.getIntExtra("vehicle_id", 0))

        val screen = buildActivity(VehicleShareVinActivity::class.java, share).setup().get()
        backend.waitFor { screen.findViewById<TextView>(R.id.tv_car).text.toString() == "Alpha" }
        click(screen.findViewById<Button>(R.id.btnServiceBooking))
        // The booking button starts a link that carries the same vehicle id.
        assertEquals("sellara://selectservicebooking?vehicle_id=$id", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun ownerApprovesARequestAndSeesTheNewMember() {
        val token = backend.signIn()
        val vin = """{"vin":"MHMA1VIN000000001","engine_number":"4A91AB0001"}"""
        backend.server.call("POST", "share-vin/vehicle", vin, token)
        // Both accounts are created, logged in and request the same VIN in this order, and that
        // order is the row order the test expects.
        for (name in listOf("sari", "andi")) { // two members ask
            backend.server.accounts.create("$name@example.com", null, name.replaceFirstChar { it.uppercase() }, "secret")
            val member = backend.server.call("POST", "user/login", """{"email":"$name@example.com","password":"secret"}""", null)
                .getAsJsonObject("data").get("token").asString
            backend.server.call("POST", "share-vin/request", vin, member)
        }

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://vehiclesharing"))
        val screen = Robolectric.buildActivity(VehicleShareVinActivity::class.java, link).setup().get()
        val requests = screen.findViewById<RecyclerView>(R.id.rv_vin)
        // Two rows drawn, each with its name and buttons showing.
        backend.waitFor { requests.adapter!!.itemCount == 2 && requests.childCount == 2 }
        // Children 0 and 1 are read directly, since the wait above ensured both rows are drawn.
        val rows = (0..1).map { requests.getChildAt(it) }
        assertEquals(listOf("Sari", "Andi"), rows.map { it.findViewById<TextView>(R.id.userRequestName).text.toString() })
        // A height above zero checks that the name and reject button are laid out, not only bound.
        assertTrue(rows.all { it.findViewById<View>(R.id.userRequestName).height > 0 && it.findViewById<View>(R.id.btnRejected).height > 0 })

        // Sari's accept button, then the confirmation's yes.
        click(rows[0].findViewById<Button>(R.id.btnAccept))
        val fragments = screen.supportFragmentManager
        backend.waitFor { fragments.findFragmentByTag("confirm approve")?.view != null }
        click(fragments.findFragmentByTag("confirm approve")!!.requireView().findViewById<Button>(R.id.btn_ya))
        // The success message shows and the reloaded request list holds Andi's request alone.
        backend.waitFor { fragments.findFragmentByTag("success confirm") is DialogFragment && requests.adapter!!.itemCount == 1 }

        // On the server, the owner's first vehicle now lists the approved account as its first
        // member.
        val members = backend.server.call("GET", "share-vin/member", null, token).getAsJsonArray("data")
        assertEquals("Sari", members[0].asJsonObject.getAsJsonArray("members")[0].asJsonObject.get("name").asString)
        // The member tab lists the new member at once.
        val memberList = screen.findViewById<RecyclerView>(R.id.rvVinMember)
        // The member tab refreshes without reopening the screen and shows the single approved
        // member.
        backend.waitFor { memberList.adapter!!.itemCount == 1 }
    }
}
