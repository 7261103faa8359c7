/*
 * Drives the Share VIN screen under Robolectric against the server that VehicleBackend starts.
 * pendingRequest seeds that server through raw calls: the signed-in owner registers a VIN, and a
 * second account is created, logs in and asks to share the same VIN. open launches the screen
 * through its deep link. Each test then taps a row and a confirmation dialog, and checks both the
 * rebuilt list on screen and the server's own request or member list.
 */
package vehmore

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import bookings.call
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleShareVinActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vehicles.VehicleBackend
import shared.click

/** Share VIN (`sellara://vehiclesharing`): the owner rejects a pending request, and removes a member. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareVinRejectDeleteTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own started
     * backend, and stop() shuts it down afterwards.
     */
    private val backend = VehicleBackend().apply { startApp() }
    /**
     * One body serves both calls, the owner's registration and the second user's request, so both
     * name the same VIN and engine number.
     */
    private val vin = """{"vin":"MHMA1VIN000000001","engine_number":"4A91AB0001"}"""

    @After
    fun stop() = backend.stopApp()

    /** Budi owns the VIN and Sari asks to share it; returns Budi's token. */
    private fun pendingRequest(): String {
        // The owner's token authorizes the registration and is returned so that tests can read the
        // owner's request and member lists later.
        val token = backend.signIn()
        backend.server.call("POST", "share-vin/vehicle", vin, token)
        // The second account is created directly on the server, and its token is read from the
        // data.token field of the login response.
        backend.server.accounts.create("sari@example.com", null, "Sari", "secret")
        val sari = backend.server.call("POST", "user/login", """{"email":"sari@example.com","password":"secret"}""", null)
            .getAsJsonObject("data").get("token").asString
        // Posted with the second user's token, this leaves one pending request on the owner's
        // vehicle, the single row ownerRejectsARequest waits for.
        backend.server.call("POST", "share-vin/request", vin, sari)
        return token
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before a
     * test looks them up; the deep-link URI travels as the intent's data.
     */
    private fun open() = Robolectric.buildActivity(VehicleShareVinActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("sellara://vehiclesharing"))).setup().get()

    /** A bound row [i] of [list]'s adapter. */
    private fun row(list: RecyclerView, i: Int = 0): View {
        // Creates and binds a fresh holder outside the RecyclerView's own layout, so a row's
        // buttons can be clicked without measuring the list; the returned view is not a child of
        // the list.
        val adapter = list.adapter!!
        return adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
    }

    /** Taps the yes button of the confirmation dialog shown under [tag]. */
    private fun confirm(screen: VehicleShareVinActivity, tag: String) {
        // The fragment can be found before its view is created, so the wait is for the view; after
        // the tap, the wait for a DialogFragment tagged "success confirm" orders the later list
        // checks after the confirmation.
        val fragments = screen.supportFragmentManager
        backend.waitFor { fragments.findFragmentByTag(tag)?.view != null }
        click(fragments.findFragmentByTag(tag)!!.requireView().findViewById<Button>(R.id.btn_ya))
        backend.waitFor { fragments.findFragmentByTag("success confirm") is DialogFragment }
    }

    @Test
    fun ownerRejectsARequest() {
        val token = pendingRequest()
        val screen = open()
        // rv_vin holds the pending requests; waiting for exactly one row makes sure the screen's
        // load has finished before the reject button is tapped.
        val requests = screen.findViewById<RecyclerView>(R.id.rv_vin)
        backend.waitFor { requests.adapter!!.itemCount == 1 }
        click(row(requests).findViewById<Button>(R.id.btnRejected))
        confirm(screen, "reject vin")
        // The reloaded request list is empty, and nobody joined the vehicle.
        backend.waitFor { requests.adapter!!.itemCount == 0 && screen.findViewById<View>(R.id.ll_empty).visibility == View.VISIBLE }
        // Both counts are read from the server with the owner's token, not from the screen's
        // adapters.
        assertEquals(0, backend.server.call("GET", "share-vin/request", null, token).getAsJsonArray("data").size())
        assertEquals(0, backend.server.call("GET", "share-vin/member", null, token).getAsJsonArray("data").size())
    }

    @Test
    fun ownerRemovesAMember() {
        val token = pendingRequest()
        // The request is approved through the server, not through the screen, using the id of the
        // first pending request, so the screen opens with one member already.
        val request = backend.server.call("GET", "share-vin/request", null, token).getAsJsonArray("data")[0].asJsonObject
        backend.server.call("POST", "share-vin/request/approve", """{"id":${request.get("id").asInt}}""", token)
        val screen = open()
        // rvVinMember has one row per vehicle, and each row nests its own rvShareNumber list of
        // members, so row() is applied twice to reach the first member's row.
        val members = screen.findViewById<RecyclerView>(R.id.rvVinMember)
        backend.waitFor { members.adapter!!.itemCount == 1 }
        // The vehicle's row lists Sari; her delete button, then the confirmation's yes.
        val sari = row(row(members).findViewById(R.id.rvShareNumber))
        click(sari.findViewById<Button>(R.id.btnDeleteMember))
        confirm(screen, "Confirm delete member")
        // The reloaded member list is empty, as on the server.
        backend.waitFor { screen.findViewById<View>(R.id.lay_empty).visibility == View.VISIBLE }
        assertEquals(0, backend.server.call("GET", "share-vin/member", null, token).getAsJsonArray("data").size())
    }
}
