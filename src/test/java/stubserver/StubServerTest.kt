/*
 * Exercises the stub HTTP server directly over HttpURLConnection, with no app screens involved.
 * Each test gets a fresh server from the field initializer, and the @After method stops it, so
 * accounts, codes and bookings never carry over between tests. The call helper sends one request
 * and parses whichever stream answers as a JSON object. otpPrinted captures standard output while
 * a request runs, so the test can read the code the server printed. Tests chain calls, with a
 * token or id taken from one response feeding the next request.
 */
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.DayOfWeek

class StubServerTest {
    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    /**
     * Returns the HTTP status paired with the parsed body. A body is written only when one is
     * given, and that also switches the connection to output with a JSON content type. The token
     * travels in a header literally named token.
     */
    private fun call(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, JsonObject> {
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("token", it) }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Statuses of 400 and above make inputStream throw, so those bodies are read from
        // errorStream. Either way the body must be a JSON object, or the parse fails.
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return c.responseCode to JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
    }

    /** Runs block and returns the OTP the server printed for key. */
    private fun otpPrinted(key: String, block: () -> Unit): String {
        // Standard output is swapped only around block and restored in finally, so a failing block
        // still leaves System.out as it was. The key is escaped to match literally, and the !!
        // fails the test if no six-digit code was printed for it.
        val old = System.out
        val out = ByteArrayOutputStream()
        System.setOut(PrintStream(out, true))
        try { block() } finally { System.setOut(old) }
        return Regex("OTP for ${Regex.escape(key)}: (\\d{6})").find(out.toString())!!.groupValues[1]
    }

    /**
     * The server sends alerts.code as a string, so failures are compared as "401" or "404", not as
     * numbers.
     */
    private fun code(r: Pair<Int, JsonObject>) = r.second.getAsJsonObject("alerts").get("code").asString

    @Test
    fun otpRegistrationLoginAndTokenRules() {
        val code = otpPrinted("register:phone:081234567") {
            assertEquals(200, call("POST", "otp/generate/register", """{"type":"phone","value":"081234567","name":"Rina","c":""}""").first)
        }
        val verify = { c: String -> call("POST", "otp/verification", """{"code":"$c","device_id":"d","action":"register","type":"phone","value":"081234567","c":""}""") }
        // The wrong guess always differs from the real code: if the real code is 000000, the guess
        // becomes 111111.
        val wrong = verify(if (code == "000000") "111111" else "000000")
        assertEquals("404", code(wrong))
        // One wrong attempt leaves 2 remaining, and the test pins that count.
        assertEquals(2, wrong.second.getAsJsonObject("data").get("remaining").asInt)
        val token = verify(code).second.getAsJsonObject("data").get("token").asString

        val profile = call("GET", "user/", token = token)
        assertEquals("Rina", profile.second.getAsJsonObject("data").get("fullname").asString)
        // Both a missing token header and an unknown token answer 401 in alerts.code.
        assertEquals("401", code(call("GET", "user/")))
        assertEquals("401", code(call("GET", "vehicle?limit=10&offset=0", token = "stale")))

        // OTP login: an expired code answers 422.
        server.otpTtlMillis = -1
        // With the TTL set negative, every code is already expired when it is verified, so this
        // correct login code is still refused.
        val loginCode = otpPrinted("login:phone:081234567") {
            call("POST", "otp/generate", """{"type":"phone","value":"081234567","flag":"apps","c":""}""")
        }
        val expired = call("POST", "otp/verification", """{"code":"$loginCode","device_id":"d","action":"login","type":"phone","value":"081234567","c":""}""")
        // The expiry shows in both places: the HTTP status and alerts.code.
        assertEquals(422, expired.first)
        assertEquals("422", code(expired))
    }

    @Test
    fun serviceBookingIsStoredAndCancelledOnce() {
        val email = """{"email":"a@b.example","password":"hash","is_newsletter":"0","c":""}"""
        // Registering by email returns a token at once, with no code step.
        val token = call("POST", "user/register", email).second.getAsJsonObject("data").get("token").asString
        assertEquals(200, call("POST", "warranty/confirm-vehicle", """{"vin":"MHMA1VIN000000001","variant":12,"c":""}""", token).first)
        val vehicleId = call("GET", "vehicle?limit=10&offset=0", token = token).second.getAsJsonArray("data")[0].asJsonObject.get("id").asInt
        // The booking date is tomorrow, moved on past a Sunday, so it is never today and never a
        // Sunday. For example, if tomorrow is a Sunday, the date becomes Monday.
        var day = LocalDate.now().plusDays(1)
        while (day.dayOfWeek == DayOfWeek.SUNDAY) day = day.plusDays(1)
        val booking = """{"vehicle_id":"$vehicleId","dealer_id":"1","service_id":1,"service_sub_id":12,"date":"$day","time":"09:00","complaint":"","c":"","flag":"apps"}"""
        val id = call("POST", "servicebooking", booking, token).second.getAsJsonObject("data").get("data_id").asInt
        assertEquals("Dealer Sudirman", call("GET", "servicebooking/$id", token = token).second.getAsJsonObject("data").get("dealer_name").asString)

        val cancel = { call("POST", "servicebooking/$id/cancel", """{"reason_id":"1","reason_name":"Jadwal berubah","c":""}""", token) }
        // The first cancel answers 200 and a repeat answers 400, so a booking can be cancelled
        // only once.
        assertEquals(200, cancel().first)
        assertEquals(400, cancel().first)
        // The cancelled booking is expected under status=history with status "cancelled".
        val listed = call("GET", "servicebooking?limit=10&offset=0&status=history", token = token).second.getAsJsonArray("data")
        assertTrue(listed.any { it.asJsonObject.get("status").asString == "cancelled" })
    }
}
