package shared

import org.koin.core.context.stopKoin
import stubserver.StubServer
import unnamed.ApiConfig

/** The screen tests' tear-down: Koin stopped, the stub server stopped, the API setting cleared. */
fun stopApp(server: StubServer) {
    stopKoin()
    server.stop()
    System.clearProperty(ApiConfig.SETTING)
}
