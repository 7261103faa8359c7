package vehicles

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import org.robolectric.shadows.ShadowToast
import androidx.fragment.app.DialogFragment
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleAddActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleNotFoundActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import unnamed.VehicleManuallyAddEditFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.VehicleListAdapter
import unnamed.VehicleViewModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import kotlinx.coroutines.runBlocking
import shared.click

/** My vehicles: the container's list, adding by VIN (not found), and the detail screen, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyVehiclesScreensTest {
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    /** Signs in and registers the test VIN through the engine-number check; returns the vehicle as the list gives it. */
    private fun ownVehicle(): VehicleModel.Data {
        backend.ownTestVehicle()
        val vm = GlobalContext.get().get<VehicleViewModel>()
        runBlocking { vm.getVehicle() }
        backend.waitFor { vm.vehicles.value != null }
        return vm.vehicles.value!!.single()
    }

    /** The my-vehicles link opens the container, whose list shows the user's vehicles from the server. */
    @Test
    fun myVehiclesLinkListsTheUsersVehicles() {
        ownVehicle()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://mvrevamp?type=main"))
        val screen = Robolectric.buildActivity(VehicleContainerActivity::class.java, link).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.vehicle_list)
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(VIN, (list.adapter as VehicleListAdapter).getItem(0).vin)
        // The list alone is shown (no form over it) and its row is laid out.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        backend.waitFor { list.childCount > 0 && list.height > 0 }
    }

    /** Adding by VIN: an unknown VIN opens the not-found screen, whose manual-input button goes back to adding. */
    @Test
    fun unknownVinOpensTheNotFoundScreen() {
        backend.signIn()
        val add = Robolectric.buildActivity(VehicleAddActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.et_vin_number).setText("MHMA1UNKNOWN00000")
        click(add.findViewById<Button>(R.id.btn_submit_vin_number))
        backend.waitFor { shadowOf(add).peekNextStartedActivity() != null }
        val next = shadowOf(add).nextStartedActivity
        assertEquals(VehicleNotFoundActivity::class.java.name, next.component?.className)

        val notFound = Robolectric.buildActivity(VehicleNotFoundActivity::class.java, next).setup().get()
        click(notFound.findViewById<Button>(R.id.btn_input_manual_vehicle))
        val container = shadowOf(notFound).nextStartedActivity
        assertEquals(VehicleContainerActivity::class.java.name, container.component?.className)
        assertEquals("true", container.getStringExtra("add"))
        // The container shows the manual form, not the VIN screen again.
        val form = Robolectric.buildActivity(VehicleContainerActivity::class.java, container).setup().get()
        assertTrue(form.supportFragmentManager.findFragmentById(R.id.container) is VehicleManuallyAddEditFragment)
        assertEquals(null, shadowOf(form).nextStartedActivity)
    }

    /** The detail screen shows the vehicle's model and variant as the server gives them. */
    @Test
    fun detailShowsTheVehicle() {
        val vehicle = ownVehicle()
        val intent = Intent(backend.app, VehicleDetailActivity::class.java).putExtra("vehicle_id", vehicle.id)
        val screen = Robolectric.buildActivity(VehicleDetailActivity::class.java, intent).setup().get()
        val model = screen.findViewById<TextView>(R.id.tv_car_model)
        backend.waitFor { model.text.isNotEmpty() && model.text != "-" }
        assertEquals(vehicle.car_model, model.text.toString())
    }

    /** The detail screen's delete item asks first; on yes, a vehicle with no share-VIN members is deleted on the server. */
    @Test
    fun deleteFromTheDetailScreenRemovesTheVehicle() {
        val vehicle = ownVehicle()
        val intent = Intent(backend.app, VehicleDetailActivity::class.java).putExtra("vehicle_id", vehicle.id)
        val screen = Robolectric.buildActivity(VehicleDetailActivity::class.java, intent).setup().get()
        val menu = RoboMenu(screen).also { screen.onCreateOptionsMenu(it) }
        (menu.getItem(0) as RoboMenuItem).click()
        val confirm = screen.supportFragmentManager.run { executePendingTransactions(); findFragmentByTag("confirm delete") as DialogFragment }
        (confirm.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val vm = GlobalContext.get().get<VehicleViewModel>()
        backend.waitFor { runBlocking { vm.getVehicle() }; vm.vehicles.value.isNullOrEmpty() }
    }

    /** The vehicle form (the sales QR link's add form): the models come from the server; saving with none chosen is refused. */
    @Test
    fun vehicleFormListsModelsAndRefusesAnEmptyChoice() {
        backend.signIn()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://mvrevamp?type=form"))
        val screen = Robolectric.buildActivity(VehicleContainerActivity::class.java, link).setup().get()
        backend.waitFor { screen.findViewById<Spinner>(R.id.spinnerSelectVehicle) != null }
        val models = screen.findViewById<Spinner>(R.id.spinnerSelectVehicle)
        backend.waitFor { models.adapter.count > 1 }
        assertEquals("Pilih Kendaraan*", models.adapter.getItem(0).toString())
        click(screen.findViewById<Button>(R.id.btnSave))
        assertEquals("You do not select any vehicle", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /** The VIN of the stub backend's registry that the engine-number check registers. */
        private const val VIN = "MHMA1VIN000000001"
    }
}
