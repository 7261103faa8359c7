/*
 * Builds SalesViewModel by hand from VehicleBackend's data source and network, without Koin. It
 * checks the ApiResult that submitSales gives for a known consultant, an unknown one, and a
 * gateway that answers with no body. Results are gathered in a coroutine on the main dispatcher
 * while the test waits for them.
 */
package features

import com.sun.net.httpserver.HttpServer
import id.co.sellara.mitsubishimotors.features.sales.SalesDataSource
import id.co.sellara.mitsubishimotors.features.sales.model.SalesModel
import id.co.sellara.mitsubishimotors.features.sales.model.SalesSubmitResultModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.ApiConfig
import unnamed.ApiResult
import unnamed.SalesViewModel
import vehicles.VehicleBackend
import java.net.InetSocketAddress

/** After a QR check-in the visitor names the sales consultant who served them; only the event's consultants are taken. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SalesSubmitTest {
    private val backend = VehicleBackend()

    @After
    fun stop() = backend.stop()

    @Test
    fun consultantOfTheEventIsChosenOthersRefused() {
        val token = backend.signIn()
        val sales = SalesViewModel(backend.dataSource(SalesDataSource::class.java), backend.network)
        val results = mutableListOf<ApiResult<*>>()
        // Both submits run one after the other in a single coroutine, so results[0] is always
        // consultant 2 and results[1] consultant 99.
        GlobalScope.launch(Dispatchers.Main) {
            results += sales.submitSales(token, SalesModel.submitPost(null, 1, 2))
            results += sales.submitSales(token, SalesModel.submitPost(null, 1, 99))
        }
        backend.waitFor { results.size == 2 }
        assertEquals("Gita", (results[0] as ApiResult.Success).data.let { it as SalesSubmitResultModel.Data? }?.sales?.name)
        assertEquals("Sales tidak dikenal", (results[1] as ApiResult.ApiError).throwable.message)
    }

    /** A gateway in front of the backend answers 502 with an empty body: the submit ends as an error, not a crash or a hang. */
    @Test
    fun gatewayErrorWithEmptyBodyIsReported() {
        // Port 0 lets the system pick a free port, which is read back from gateway.address.
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A response length of -1 sends headers only, so the 502 has an empty body.
        gateway.createContext("/") { it.sendResponseHeaders(502, -1); it.close() }
        gateway.start()
        // The setting points at the gateway before the data source is fetched for this view model.
        System.setProperty(ApiConfig.SETTING, "http://127.0.0.1:${gateway.address.port}/api/")
        val sales = SalesViewModel(backend.dataSource(SalesDataSource::class.java), backend.network)
        var result: ApiResult<*>? = null
        GlobalScope.launch(Dispatchers.Main) { result = sales.submitSales("token", SalesModel.submitPost(null, 1, 2)) }
        // The finally stops the gateway even when the wait fails.
        try { backend.waitFor { result != null } } finally { gateway.stop(0) }
        assertEquals("Failed to Parse", (result as ApiResult.ApiError).throwable.message)
    }
}
