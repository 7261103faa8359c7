package bookings

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL

/** One request to the stub backend as the app sends it (the session token, when given, in the `token` header). */
internal fun StubServer.call(method: String, path: String, body: String?, token: String?): JsonObject {
    val c = URL(baseUrl + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    token?.let { c.setRequestProperty("token", it) }
    body?.let { b -> c.doOutput = true; c.setRequestProperty("Content-Type", "application/json"); c.outputStream.use { it.write(b.toByteArray()) } }
    return JsonParser.parseString((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()).asJsonObject
}
