package features

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.widget.EditText
import headunit.CarScreens
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.BengkelSiagaContainerActivity
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.BsEmergencyFormFragment
import unnamed.CachePrefs
import unnamed.GetVehicleModules
import unnamed.HistoryModules
import unnamed.NavigationTabs

/** Bengkel Siaga (`sellara://bengkelsiaga`): share the location for roadside help, and the emergency form. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BengkelSiagaScreenTest {
    private val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
    private val car = CarScreens(GetVehicleModules.modules + vehicleModules + HistoryModules.modules + listOf(
        declared("BengkelSiagaDataSourceModule", "declareDataSourceModule"),
        declared("CancelBookingRepositoryModule", "declareRepositoryModule"),
        declared("CancelBookingViewModelModule", "declareViewModelModule")))

    /** Bengkel Siaga's Koin declarations, from their holders (internal to the app's compilation unit). */
    private fun declared(holder: String, function: String): Module = module {
        val type = Class.forName("unnamed.$holder")
        type.getMethod(function, Module::class.java).invoke(type.getField("INSTANCE").get(null), this)
    }

    @After
    fun stop() {
        CachePrefs.setCachedData<Any?>(null)
        car.stop()
    }

    private fun openScreen(): BengkelSiagaContainerActivity {
        car.signIn()
        CachePrefs.setCachedData(ProfileModel.Data(fullname = "Rina", phone = "0812000111", province_id = 1, city_id = 2))
        shadowOf(car.app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(car.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        return Robolectric.buildActivity(BengkelSiagaContainerActivity::class.java).setup().get()
    }

    private fun emergencyForms() = car.server.userData!!.inbox.filter { it.get("kind").asString == "emergency-form" }

    @Test
    fun sharedLocationAsksTheServerForHelp() {
        val screen = openScreen()
        car.tap(screen, R.id.bs_share)
        car.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        car.waitFor { emergencyForms().isNotEmpty() }
        assertEquals("apps", emergencyForms()[0].get("flag").asString)
    }

    @Test
    fun emergencyFormOpensForAUserWithACarAndRefusesAnEmptyProblem() {
        val screen = openScreen()
        car.call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""")
        car.tap(screen, R.id.bs_emergency_form)
        car.waitFor { screen.supportFragmentManager.findFragmentByTag(BsEmergencyFormFragment.tag)?.view != null }

        car.tap(screen, R.id.bs_ef_submit)
        assertEquals("Tidak boleh kosong", screen.findViewById<EditText>(R.id.bs_ef_problem_title).error.toString())
        assertEquals(0, emergencyForms().size)
    }
}
