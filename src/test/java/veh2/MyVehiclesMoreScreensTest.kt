/*
 * Drives the vehicle screens under Robolectric against VehicleBackend, which starts the app at
 * construction and is stopped after each test. Server state is arranged through
 * backend.server.call with explicit tokens, while screens come from Robolectric activity
 * controllers and are driven by clicking views, menu items and dialog buttons. Screens load
 * asynchronously, so every check on loaded data polls through backend.waitFor instead of asserting
 * at once. openDeleteVinDialog and openDetail both register the test vehicle first, and the tests
 * build on that one vehicle.
 */
package veh2

import android.app.Application
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import bookings.call
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import unnamed.CachePrefs
import unnamed.VehicleListAdapter
import vehicles.VehicleBackend
import java.time.Duration
import shared.click

/** My vehicles, from their screens: handing the vehicle to a share-VIN member on delete, the batch upload, the list filter, the insurance benefits. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyVehiclesMoreScreensTest {
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    /** Shares the user's vehicle with Sari, then asks to delete it from its detail screen; returns Sari's token, the vehicle id and DeleteVinDialog's view. */
    private fun openDeleteVinDialog(): Triple<String, Int, View> {
        // ownTestVehicle runs first, so the session token read next is the owner's; the !! fails
        // the test if none is stored.
        backend.ownTestVehicle()
        val token = CachePrefs.sessionToken!!
        val vin = """{"vin":"${VehicleBackend.VIN}","engine_number":"4A91AB0001"}"""
        // A second account is created and logged in through the server, giving it its own token.
        backend.server.accounts.create("sari@example.com", null, "Sari", "secret")
        val sari = backend.server.call("POST", "user/login", """{"email":"sari@example.com","password":"secret"}""", null)
            .getAsJsonObject("data").get("token").asString
        // The second account requests the VIN, and the owner approves that request by its id,
        // which makes the second account a share-VIN member.
        val request = backend.server.call("POST", "share-vin/request", vin, sari).getAsJsonObject("data").get("id").asInt
        backend.server.call("POST", "share-vin/request/approve", """{"id":$request}""", token)
        val vehicleId = backend.server.call("GET", "vehicle", null, token).getAsJsonArray("data")[0].asJsonObject.get("id").asInt

        val intent = Intent(backend.app, VehicleDetailActivity::class.java).putExtra("vehicle_id", vehicleId)
        val screen = Robolectric.buildActivity(VehicleDetailActivity::class.java, intent).setup().get()
        // The options menu is inflated into a RoboMenu so its first item, the delete item, can be
        // clicked without a real toolbar.
        val menu = RoboMenu(screen).also { screen.onCreateOptionsMenu(it) }
        (menu.getItem(0) as RoboMenuItem).click()
        val fragments = screen.supportFragmentManager
        // executePendingTransactions commits the dialog's fragment, so findFragmentByTag finds it
        // right after the menu click.
        val confirm = fragments.run { executePendingTransactions(); findFragmentByTag("confirm delete") as DialogFragment }
        (confirm.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The member-choice dialog opens only after the server answers, so the test waits until
        // its fragment has a view.
        backend.waitFor { fragments.findFragmentByTag("wording delete member")?.view != null }
        return Triple(sari, vehicleId, fragments.findFragmentByTag("wording delete member")!!.requireView())
    }

    /** Deleting a vehicle with a share-VIN member: the member picked in DeleteVinDialog becomes its owner, the vehicle leaves the user's list. */
    @Test
    fun deletingASharedVehicleHandsItToTheChosenMember() {
        val (sari, vehicleId, dialog) = openDeleteVinDialog()
        val token = CachePrefs.sessionToken!!
        // Position 1 is chosen on purpose, because the refusal test below shows that leaving the
        // spinner as it opens counts as no owner chosen.
        dialog.findViewById<Spinner>(R.id.sp_member).setSelection(1)
        click(dialog.findViewById<Button>(R.id.btn_ya))

        // Success is judged on the server: the owner's list becomes empty, and the member listing
        // names the second account as owner.
        backend.waitFor { backend.server.call("GET", "vehicle", null, token).getAsJsonArray("data").size() == 0 }
        val members = backend.server.call("GET", "share-vin/member/$vehicleId", null, sari).getAsJsonObject("data")
        assertEquals("Sari", members.get("owner_name").asString)
    }

    /** With no member picked, DeleteVinDialog refuses and the vehicle stays the user's. */
    @Test
    fun deletingASharedVehicleWithoutChoosingAnOwnerIsRefused() {
        val (_, _, dialog) = openDeleteVinDialog()
        click(dialog.findViewById<Button>(R.id.btn_ya))
        // The refusal is read from the latest dialog's message. The server still lists exactly one
        // vehicle for the owner.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("Maaf Owner harus dipilih", message.text.toString())
        assertEquals(1, backend.server.call("GET", "vehicle", null, CachePrefs.sessionToken).getAsJsonArray("data").size())
    }

    /**
     * Opens the container through the main-type link and returns the controller, so a test can
     * drive the lifecycle as well.
     */
    private fun myVehicles() = Robolectric.buildActivity(VehicleContainerActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("sellara://mvrevamp?type=main"))).setup()

    /**
     * Reads VINs from the adapter's items in position order, not from drawn rows, so no layout is
     * needed.
     */
    private fun RecyclerView.vins() = (adapter as VehicleListAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it).vin } }

    /** The list's batch-input button: the picked spreadsheet is uploaded, and the list, back on the screen, shows the added vehicle. */
    @Test
    fun batchInputFromTheListAddsTheSpreadsheetsVehicles() {
        backend.ownTestVehicle()
        val controller = myVehicles()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.vehicle_list)
        // Waiting for the single existing vehicle first means the later count of 2 proves the
        // upload added one.
        backend.waitFor { list.adapter!!.itemCount == 1 }
        click(screen.findViewById<Button>(R.id.btnBatchInput))
        val dialog = screen.supportFragmentManager.run { executePendingTransactions(); findFragmentByTag("batch dialog") as DialogFragment }
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dialog's yes starts a content picker for a result. The test takes that intent and
        // answers it with its own file.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The test writes plain text under an xlsx name and checks only the outcome: two vehicles
        // on the server, then two rows.
        val sheet = java.io.File(backend.app.cacheDir, "vehicles.xlsx").apply { writeText("vin\nMHMA1VIN000000002\n") }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(sheet)))

        val token = CachePrefs.sessionToken!!
        backend.waitFor { backend.server.call("GET", "vehicle", null, token).getAsJsonArray("data").size() == 2 }
        // Pausing and resuming the screen makes the list reload, and only then does the adapter
        // show the second vehicle.
        controller.pause().resume()
        backend.waitFor { list.adapter!!.itemCount == 2 }
    }

    /** The list's filter: the server's years offered, one chosen, and the list reloaded with only that year's vehicle. */
    @Test
    fun filterShowsOnlyTheChosenYearsVehicles() {
        backend.ownTestVehicle()
        // A second vehicle with another VIN is registered straight on the server, giving the
        // filter two vehicles to choose between.
        backend.server.call("POST", "share-vin/vehicle", """{"vin":"MHMA1VIN000000002","engine_number":"4A91AB0002"}""", CachePrefs.sessionToken)
        val screen = myVehicles().get()
        val list = screen.findViewById<RecyclerView>(R.id.vehicle_list)
        backend.waitFor { list.adapter!!.itemCount == 2 }
        click(screen.findViewById<Button>(R.id.btnFilter))
        val fragments = screen.supportFragmentManager
        backend.waitFor { fragments.findFragmentByTag("filter dialog")?.view != null }
        val dialog = fragments.findFragmentByTag("filter dialog")!!.requireView()
        val years = dialog.findViewById<Spinner>(R.id.spinner_variant)
        // The test waits for three year entries, expects 2022 at position 1, and selects it.
        backend.waitFor { years.adapter.count == 3 }
        assertEquals("2022", years.adapter.getItem(1))
        years.setSelection(1)
        click(dialog.findViewById<Button>(R.id.saveFilter))
        // A list equal to that single VIN proves the other vehicle was filtered out, not merely
        // that the new one was added.
        backend.waitFor { list.vins() == listOf("MHMA1VIN000000002") }
    }

    /** Signs in with the test VIN registered and opens its detail screen. */
    private fun openDetail(): VehicleDetailActivity {
        backend.ownTestVehicle()
        val token = CachePrefs.sessionToken!!
        val vehicleId = backend.server.call("GET", "vehicle", null, token).getAsJsonArray("data")[0].asJsonObject.get("id").asInt
        val intent = Intent(backend.app, VehicleDetailActivity::class.java).putExtra("vehicle_id", vehicleId)
        return Robolectric.buildActivity(VehicleDetailActivity::class.java, intent).setup().get()
    }

    /** The detail screen's Vehicle Data tab lists the server's insurance benefits; each benefit's tab shows its terms. */
    @Test
    fun detailShowsTheInsuranceBenefits() {
        val screen = openDetail()
        // terms looks the view up again on each call, so it reads whichever page is current.
        // settled idles the main looper 100 ms per poll, so posted UI work runs between checks.
        val terms = { screen.findViewById<TextView>(R.id.tvTermCondition)?.text?.toString() }
        val settled = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        backend.waitFor { settled(); screen.findViewById<RecyclerView>(R.id.rvInsuranceBenefits)?.adapter?.itemCount == 2 &&
            terms() == "Berlaku sejak aktivasi garansi" }
        // Switching to page 1 must change the shown term text to the second benefit's terms.
        screen.findViewById<ViewPager>(R.id.vpInsurance).currentItem = 1
        backend.waitFor { settled(); terms() == "Ban pecah atau sobek dalam 1 tahun" }
    }

    /** A third insurance benefit at the server: the list shows all three, and the pager keeps its two pages (life, tire). */
    @Test
    fun detailWithThreeInsuranceBenefitsKeepsTwoPages() {
        // The seed is edited before the screen opens, so the extra benefit is served with the
        // others.
        backend.server.seed.getAsJsonArray("insurance_benefits")
            .add(com.google.gson.JsonParser.parseString("""{"name":"Glass Insurance","term_condition":"Kaca pecah","types":[]}"""))
        val screen = openDetail()
        val terms = { screen.findViewById<TextView>(R.id.tvTermCondition)?.text?.toString() }
        val settled = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        backend.waitFor { settled(); screen.findViewById<RecyclerView>(R.id.rvInsuranceBenefits)?.adapter?.itemCount == 3 &&
            terms() == "Berlaku sejak aktivasi garansi" }
        // The list shows three benefits, but the pager's adapter still has exactly two pages.
        assertEquals(2, screen.findViewById<ViewPager>(R.id.vpInsurance).adapter!!.count)
    }
}
