/*
 * Tests VehicleViewModel's loaders and save paths against a VehicleBackend server. Before each
 * test the user signs in, and a HomeViewModel built by hand submits a VIN and engine number so the
 * account owns one vehicle. The app is then started and the view model is taken from the global
 * Koin context. Each test launches a call in the view model's scope and waits on the LiveData it
 * fills, checking loaded values or the error event; the failure tests stop the server first. One
 * test builds its own Retrofit client to record the multipart parts it sends.
 */
package handlers

import android.app.Application
import com.google.gson.Gson
import id.co.sellara.mitsubishimotors.features.getvehicle.GetVehicleDataSource
import id.co.sellara.mitsubishimotors.features.vehicle.model.Sales
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclepostModel
import id.co.sellara.mitsubishimotors.features.vehicle.source.VehicleDataSource
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import bookings.call
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import java.util.concurrent.atomic.AtomicReference
import okhttp3.MultipartBody
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.ApiConfig
import unnamed.HttpClientFactory
import unnamed.toSaltString
import unnamed.GetVehicleRepository
import unnamed.HomeViewModel
import unnamed.Resource
import unnamed.ResultEvent
import unnamed.VehicleRepository
import unnamed.VehicleViewModel
import vehicles.VehicleBackend

/** The vehicle view model's loaders, each handing its result to the handler written for it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VehicleHandlersTest {
    private val backend = VehicleBackend()
    private lateinit var vm: VehicleViewModel
    private lateinit var token: String

    @Before
    fun start() {
        token = backend.signIn()
        val home = HomeViewModel(VehicleRepository(backend.dataSource(VehicleDataSource::class.java), backend.network),
            GetVehicleRepository(backend.dataSource(GetVehicleDataSource::class.java), backend.network))
        // The vehicle is registered before the app starts, so myVehicleId later finds exactly one.
        home.submitEngineNumber("MHMA1VIN000000001", "4A91AB0001")
        backend.waitFor { home.engineNumberResult.value is Resource.ResourceSuccess }
        backend.startApp()
        vm = GlobalContext.get().get()
    }

    @After
    fun stop() = backend.stopApp()

    /**
     * Loads the list and returns its only vehicle's id. single() throws if there are none or
     * several, and !! throws if the id is null.
     */
    private fun myVehicleId(): Int {
        vm.launch { vm.getVehicle() }
        backend.waitFor { vm.vehicles.value != null }
        return vm.vehicles.value!!.single().id!!
    }

    @Test
    fun detailLoadsTheVehicleThenItsTabs() {
        val id = myVehicleId()
        vm.launch { vm.getDetailVehicle(id) }
        // The detail call fills several tabs, so the wait covers all of them before the detail
        // itself is asserted.
        backend.waitFor { vm.insuranceBenefit.value is Resource.ResourceSuccess && vm.packageInfo.value is Resource.ResourceSuccess &&
            vm.infographic.value is Resource.ResourceSuccess && vm.vehicleHistory.value != null }
        assertEquals("MHMA1VIN000000001", vm.vehicleDetail.value!!.vin)
        // userVehicleId must end up holding the id that was requested.
        assertEquals(id, vm.userVehicleId)
    }

    /** A spreadsheet of VINs picked for the batch upload: the server adds the known ones and its message comes back. */
    @Test
    fun batchUploadAddsTheListedVehicles() {
        // A plain-text file given an .xlsx name: a header line, one VIN that is added and one that
        // is reported as not found, as the expected message shows.
        val sheet = java.io.File(backend.app.cacheDir, "vehicles.xlsx").apply { writeText("vin\nMHMA1VIN000000002\nUNKNOWNVIN00000\n") }
        // "vehicle" is passed as the upload kind, and the application context is used to read the
        // file's Uri.
        vm.uploadBatchInput("vehicle", android.net.Uri.fromFile(sheet), backend.app)
        backend.waitFor { vm.vin.value != null }
        assertEquals("1 kendaraan ditambahkan, tidak ditemukan: UNKNOWNVIN00000", vm.vin.value)
        vm.launch { vm.getVehicle() }
        // Afterwards the account owns the original vehicle plus the one added.
        backend.waitFor { vm.vehicles.value?.size == 2 }
    }

    @Test
    fun unknownVehicleIsReported() {
        // No vehicle has this id, so the detail load ends in an error resource.
        vm.launch { vm.getDetailVehicle(987654) }
        backend.waitFor { vm.errorEvent.value != null }
        assertTrue(vm.errorEvent.value is ResultEvent.ErrorResource)
    }

    @Test
    fun carListFailureIsReported() {
        // With the server stopped, the request cannot connect, which drives the failure path.
        backend.server.stop()
        vm.launch { vm.getListCar() }
        backend.waitFor { vm.errorEvent.value != null }
        assertTrue(vm.errorEvent.value is ResultEvent.ErrorResource)
    }

    @Test
    fun ownerManualFailureClosesThePopupAndIsReported() {
        backend.server.stop()
        vm.launch { vm.getOwnerManual("MHMA1VIN000000001", 2022, "Alpha") }
        backend.waitFor { vm.errorEvent.value != null }
        assertTrue(vm.errorEvent.value is ResultEvent.ErrorResource)
        // On failure popupLoading is reset to false, so the popup's loading state closes.
        assertEquals(false, vm.popupLoading.value)
    }

    @Test
    fun savedVehicleGoesToTheSalesChoiceWithTheHeldSales() {
        val sales = listOf(Sales(7, "Rina"))
        // The sales held before the save come back in GotoSales serialized with Gson, so the
        // assertion compares JSON strings.
        vm.setSalesList(sales)
        val car = VehiclepostModel("", 1, "Alpha", "B 1234 XY", "2022", "MHMA1VIN000000099", 1, "GLS", "Putih", null)
        vm.launch { vm.validatePlateNumber(car, null) }
        backend.waitFor { vm.gotoSalesState.value != null }
        val state = vm.gotoSalesState.value as VehicleViewModel.GotoSalesState.GotoSales
        assertEquals(Gson().toJson(sales), state.sales)
        assertEquals((vm.errorEvent.value as ResultEvent.ErrorGeneric).message, "Kendaraan berhasil ditambahkan")
    }

    @Test
    fun savedVehicleWithoutSalesOpensTheWelcomeNote() {
        val car = VehiclepostModel("", 1, "Alpha", "B 4321 XY", "2022", "MHMA1VIN000000098", 1, "GLS", "Putih", null)
        vm.launch { vm.validatePlateNumber(car, null) }
        backend.waitFor { vm.gotoSalesState.value != null }
        // With no sales set beforehand, the save ends in the Empty state.
        assertEquals(VehicleViewModel.GotoSalesState.Empty, vm.gotoSalesState.value)
    }

    /** A blank expiry date goes out as a part, so it is in the signature ("c") of the parts sent. */
    @Test
    fun blankExpiryDateIsSignedWithTheParts() {
        val sent = AtomicReference<Map<String, String>>()
        // For multipart requests, each part's name (the text between name=" and the next quote in
        // its Content-Disposition header) is mapped to its body read as UTF-8. For example,
        // name="vin" maps the key vin to that part's text. Each multipart request replaces the map
        // stored before.
        val client = HttpClientFactory.create().newBuilder().addInterceptor { chain ->
            (chain.request().body as? MultipartBody)?.parts?.associate { p ->
                p.headers!!["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"') to Buffer().also { p.body.writeTo(it) }.readUtf8()
            }?.let { sent.set(it) }
            // The request goes on to the server unchanged; other bodies are not recorded.
            chain.proceed(chain.request())
        }.build()
        // Building the data source on this client sends the view model's save through the
        // interceptor.
        val source = Retrofit.Builder().baseUrl(ApiConfig.getApiBaseUrl()).client(client).addConverterFactory(GsonConverterFactory.create())
            .build().create(VehicleDataSource::class.java)
        val saving = VehicleViewModel(GetVehicleRepository(backend.dataSource(GetVehicleDataSource::class.java), backend.network),
            VehicleRepository(source, backend.network))
        // The last argument here is an empty string rather than null, so the expiry date is sent
        // as a blank part.
        saving.launch { saving.onUpdateAdd(VehiclepostModel("", 1, "Alpha", "B 1234 XY", "2022", "MHMA1VIN000000099", 1, "GLS", "Putih", ""), null) }
        backend.waitFor { sent.get() != null }
        // The signature is recomputed from every part except "c", in the order sent (associate
        // keeps insertion order), and compared with the "c" part the app sent.
        assertEquals(sent.get().filterKeys { it != "c" }.map { ModelSalt(it.key, it.value) }.toSaltString(), sent.get()["c"])
    }

    @Test
    fun filterAndVinMembersAreLoaded() {
        val id = myVehicleId()
        // These two loaders are called directly rather than launched, and both results are awaited
        // together below.
        vm.getFilterDialog()
        vm.getDetailVinMember(id)
        backend.waitFor { vm.filter.value is Resource.ResourceSuccess && vm.shareVinMembers.value is Resource.ResourceSuccess }
        assertTrue(vm.filter.value!!.data!!.cars!!.isNotEmpty())
    }

    @Test
    fun handingTheVehicleToAMemberThenLeavesIt() {
        val id = myVehicleId()
        // A second account logs in, asks to share the first vehicle by VIN and engine number, and
        // the owner approves the request with their own token.
        val sari = backend.server.accounts.create("sari@example.com", null, "Sari", "secret")
        val sariToken = backend.server.call("POST", "user/login", """{"email":"sari@example.com","password":"secret"}""", null)
            .getAsJsonObject("data").get("token").asString
        val request = backend.server.call("POST", "share-vin/request", """{"vin":"MHMA1VIN000000001","engine_number":"4A91AB0001"}""", sariToken)
            .getAsJsonObject("data").get("id").asString
        backend.server.call("POST", "share-vin/request/approve", """{"id":$request}""", token)
        // Ownership passes to the approved member before the owner's link to the vehicle is
        // removed.
        vm.launch { vm.setOwnerBeforeDeleteVin(DeleteVehicleRevamp(id, sari.id)) }
        backend.waitFor { vm.loading.value == true }
        assertEquals("Pemilik kendaraan berhasil diganti", (vm.errorEvent.value as ResultEvent.Success).message)
        vm.launch { vm.getVehicle() }
        // Once handed over, the vehicle no longer appears in the signed-in owner's list.
        backend.waitFor { vm.vehicles.value?.isEmpty() == true }
    }
}
