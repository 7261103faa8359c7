// Part of the backend stand-in (stubs/server): accounts, tokens and one-time codes.
// Rules, as the app's screens read them: an OTP lives otpTtlMillis and allows MAX_TRIES wrong
// entries; a wrong code answers 404 with data {remaining}, an expired one 422, the last wrong
// try 406 (suspended); a missing or unknown token answers alert code 401 (the app's re-login).
// Each code the server makes is printed to its log (stands in for the SMS / e-mail).
package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Auth
import stubserver.StubServer.Companion.bad
import stubserver.StubServer.Companion.fail
import stubserver.StubServer.Companion.log
import stubserver.StubServer.Companion.obj
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.str
import stubserver.StubServer.Req
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class Accounts(private val server: StubServer) {

    class User(val id: Int, var password: String?) {
        /** Profile fields, named as ProfileModel.Data reads them. */
        val profile = JsonObject()
        val favoriteDealers: MutableSet<Int> = ConcurrentHashMap.newKeySet()
        val likes: MutableSet<String> = ConcurrentHashMap.newKeySet()
        var favoriteMenus: List<String>? = null
        val skippedReminders: MutableSet<Int> = ConcurrentHashMap.newKeySet()
        fun f(name: String): String = profile.str(name) ?: ""
    }

    private class Otp(val code: String, val expiresAt: Long, val name: String?) {
        var tries = MAX_TRIES
    }

    private val users = ConcurrentHashMap<Int, User>()
    private val tokens = ConcurrentHashMap<String, Int>()
    private val otps = ConcurrentHashMap<String, Otp>()
    private val pushSettings = ConcurrentHashMap<String, Boolean>()
    private val ids = AtomicInteger(1000)
    private val random = SecureRandom()

    fun userForToken(token: String): User? = tokens[token]?.let { users[it] }

    fun users(): Collection<User> = users.values

    fun findBy(type: String, value: String): User? {
        val field = if (type == "email") "email" else "phone"
        return users.values.firstOrNull { same(it.f(field), value, field) }
    }

    private fun findByLogin(value: String): User? =
        users.values.firstOrNull { same(it.f("email"), value, "email") || same(it.f("phone"), value, "phone") }

    private fun same(a: String, b: String, field: String) =
        a.isNotEmpty() && if (field == "phone") phoneKey(a) == phoneKey(b) else a.equals(b, true)

    private fun phoneKey(p: String) = p.filter { it.isDigit() }.removePrefix("62").removePrefix("0")

    fun create(email: String?, phone: String?, name: String?, password: String?): User {
        val u = User(ids.incrementAndGet(), password)
        u.profile.apply {
            addProperty("email", email ?: ""); addProperty("phone", phone ?: ""); addProperty("fullname", name ?: "")
            listOf("address", "birthdate", "gender", "ktp_image", "phone_2", "photo", "ponta_id", "ponta_point", "post_code",
                "sim_expiry_date", "city_name", "province_name").forEach { addProperty(it, "") }
            addProperty("city_id", 0); addProperty("province_id", 0)
            addProperty("qrcode_image", "${server.baseUrl}files/qrcode-${u.id}.png")
            addProperty("email_inactive", email.isNullOrEmpty())
        }
        users[u.id] = u
        log("account ${u.id} created (email=$email phone=$phone)")
        return u
    }

    /** The profile as ProfileModel.Data, with the session token when one is given. */
    fun profile(u: User, token: String?): JsonObject = u.profile.deepCopy().apply {
        addProperty("user_id", u.id.toString())
        addProperty("id", u.id)
        addProperty("token", token ?: "")
        addProperty("isVehicleExist", (server.userData?.vehiclesOf(u)?.isNotEmpty() == true).toString())
        addProperty("remaining", MAX_TRIES)
    }

    private fun login(u: User): JsonObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = u.id
        return profile(u, token)
    }

    /** Sends within the current window and the end of a suspension, per phone number / e-mail. */
    private class Throttle(var windowStart: Long) {
        var sends = 0
        var suspendedUntil = 0L
    }

    private val throttles = ConcurrentHashMap<String, Throttle>()

    private fun waitTime(until: Long) = obj("wait_time" to ((until - System.currentTimeMillis()) / 1000).coerceAtLeast(1))

    /** 406 while suspended (too many wrong codes); 423 with wait_time past MAX_SENDS codes in a window. */
    private fun throttle(value: String): Throttle {
        val now = System.currentTimeMillis()
        val t = throttles.computeIfAbsent(value) { Throttle(now) }
        if (now < t.suspendedUntil) throw StubServer.ApiError(406, "Akun ditangguhkan sementara karena terlalu banyak percobaan", waitTime(t.suspendedUntil))
        if (now - t.windowStart > SEND_WINDOW_MS) { t.windowStart = now; t.sends = 0 }
        return t
    }

    /** A code for a login or sign-up (key "action:type:value"); returns the sends left. */
    private fun sendOtp(key: String, name: String? = null): Int {
        val t = throttle(key.substringAfter(':').substringAfter(':'))
        if (t.sends >= MAX_SENDS) throw StubServer.ApiError(423, "Terlalu sering meminta kode OTP, coba lagi nanti", waitTime(t.windowStart + SEND_WINDOW_MS))
        t.sends++
        newOtp(key, name)
        return MAX_SENDS - t.sends
    }

    private fun newOtp(key: String, name: String? = null): Otp {
        val code = String.format("%06d", random.nextInt(1_000_000))
        val otp = Otp(code, System.currentTimeMillis() + server.otpTtlMillis, name)
        otps[key] = otp
        log("OTP for $key: $code")
        return otp
    }

    /** Checks a code against the OTP under key; throws the app's OTP error codes. */
    private fun checkOtp(key: String, code: String?): Otp {
        val otp = otps[key] ?: throw StubServer.ApiError(404, "Kode OTP tidak valid", obj("remaining" to 0))
        if (System.currentTimeMillis() > otp.expiresAt) {
            otps.remove(key)
            throw StubServer.ApiError(422, "Kode OTP sudah kedaluwarsa")
        }
        if (otp.code != code) {
            otp.tries--
            if (otp.tries <= 0) {
                otps.remove(key)
                throttles.computeIfAbsent(key.substringAfterLast(':')) { Throttle(System.currentTimeMillis()) }.suspendedUntil = System.currentTimeMillis() + SUSPEND_MS
                throw StubServer.ApiError(406, "Terlalu banyak percobaan, akun ditangguhkan sementara")
            }
            throw StubServer.ApiError(404, "Kode OTP tidak valid", obj("remaining" to otp.tries))
        }
        otps.remove(key)
        return otp
    }

    private fun channel(r: Req): String = when (r.s("type")) {
        "email" -> "email"
        "phone", "sms", "whatsapp", "wa" -> "phone"
        else -> bad("Tipe OTP tidak dikenal")
    }

    private fun required(r: Req, vararg names: String) = names.forEach {
        if (r.s(it).isNullOrBlank()) bad("Field $it wajib diisi")
    }

    fun register() = with(server) {
        post("user/register") { r ->
            required(r, "email", "password")
            if (findBy("email", r.s("email")!!) != null) throw StubServer.ApiError(409, "Email sudah terdaftar")
            ok(login(create(r.s("email"), null, null, r.s("password"))), "Registrasi berhasil")
        }
        post("user/login") { r ->
            required(r, "email", "password")
            val u = findByLogin(r.s("email")!!) ?: throw StubServer.ApiError(404, "Akun tidak ditemukan")
            if (u.password == null || u.password != r.s("password")) bad("Email atau password salah")
            ok(login(u), "Login berhasil")
        }
        post("user/login_social_media") { r ->
            required(r, "type")
            val u = r.s("email")?.takeIf { it.isNotBlank() }?.let { findBy("email", it) }
                ?: create(r.s("email"), null, r.s("nama"), null).also { it.profile.addProperty("photo", r.s("profile_picture") ?: "") }
            ok(login(u), "Login berhasil")
        }
        post("user/forgetpassword") { r ->
            required(r, "email")
            val u = findByLogin(r.s("email")!!) ?: throw StubServer.ApiError(404, "Email tidak terdaftar")
            log("password reset link for account ${u.id}: ${baseUrl}reset-password/${UUID.randomUUID()}")
            ok(obj("email" to u.f("email")), "Tautan reset password telah dikirim ke email Anda")
        }
        // OTP login: the account must exist.
        post("otp/generate") { r ->
            required(r, "value")
            val type = channel(r)
            findBy(type, r.s("value")!!) ?: throw StubServer.ApiError(404, "Akun tidak ditemukan")
            ok(obj("remaining" to sendOtp("login:$type:${r.s("value")}")), "Kode OTP telah dikirim")
        }
        // OTP sign-up: the phone or e-mail must be new.
        post("otp/generate/register") { r ->
            required(r, "value", "name")
            val type = channel(r)
            if (findBy(type, r.s("value")!!) != null) throw StubServer.ApiError(409, "Akun sudah terdaftar")
            ok(obj("remaining" to sendOtp("register:$type:${r.s("value")}", r.s("name"))), "Kode OTP telah dikirim")
        }
        post("otp/verification") { r ->
            required(r, "code", "value", "action")
            val type = channel(r)
            val value = r.s("value")!!
            when (r.s("action")) {
                "register" -> {
                    val otp = checkOtp("register:$type:$value", r.s("code"))
                    if (findBy(type, value) != null) throw StubServer.ApiError(409, "Akun sudah terdaftar")
                    val u = create(if (type == "email") value else null, if (type == "phone") value else null, otp.name, null)
                    ok(login(u), "Verifikasi berhasil")
                }
                else -> {
                    checkOtp("login:$type:$value", r.s("code"))
                    val u = findBy(type, value) ?: throw StubServer.ApiError(404, "Akun tidak ditemukan")
                    ok(login(u), "Login berhasil")
                }
            }
        }
        // Tries left on the code pending for this phone or e-mail.
        post("otp/validation-status") { r ->
            required(r, "value")
            val t = throttle(r.s("value")!!)
            ok(obj("remaining" to MAX_SENDS - t.sends))
        }
        get("user", Auth.REQUIRED) { r -> ok(profile(r.me, r.headers["token"])) }
        post("user", Auth.REQUIRED) { r -> updateProfile(r) }
        post("user/changepassword", Auth.REQUIRED) { r ->
            required(r, "old_password", "new_password")
            if (r.me.password != null && r.me.password != r.s("old_password")) bad("Password lama salah")
            if (r.s("old_password") == r.s("new_password")) bad("Password baru harus berbeda")
            r.me.password = r.s("new_password")
            ok(null, "Password berhasil diubah")
        }
        // Activation of a phone number / e-mail on the profile.
        post("user/code", Auth.REQUIRED) { r ->
            required(r, "phone")
            val left = sendOtp("activation:${r.me.id}:${r.s("phone")}")
            ok(obj("remaining" to left), "Kode verifikasi telah dikirim")
        }
        post("user/codeactivation", Auth.REQUIRED) { r ->
            required(r, "code")
            val key = otps.keys.firstOrNull { it.startsWith("activation:${r.me.id}:") } ?: throw StubServer.ApiError(404, "Kode tidak valid")
            checkOtp(key, r.s("code"))
            r.me.profile.addProperty("phone", key.substringAfterLast(':'))
            r.me.profile.addProperty("email_inactive", false)
            ok(obj(), "Verifikasi berhasil")
        }
        get("user/delete-account-request", Auth.REQUIRED) { r ->
            val left = sendOtp("delete:${r.me.id}")
            ok(obj("remaining" to left), "Kode OTP telah dikirim")
        }
        post("otp/delete-account-verification", Auth.REQUIRED) { r ->
            checkOtp("delete:${r.me.id}", r.s("code"))
            users.remove(r.me.id)
            tokens.values.removeIf { it == r.me.id }
            ok(obj(), "Akun telah dihapus")
        }
        // Push setting per device (the call carries no token): status "1"/"true" turns it on.
        post("notification_update") { r ->
            required(r, "fcm_token", "status")
            val on = r.s("status") == "1" || r.s("status").equals("true", true)
            pushSettings[r.s("fcm_token")!!] = on
            ok(on, if (on) "Notifikasi diaktifkan" else "Notifikasi dinonaktifkan")
        }
        // A device registers its push token before anyone signs in: the app sends the device id as its token.
        post("register_device") { ok(null) }
        // Links a loyalty membership (by phone number) to the account; one account per membership.
        post("user/ponta", Auth.REQUIRED) { r ->
            val phone = r.s("ponta_user_id")?.filter { it.isDigit() } ?: ""
            if (phone.length !in 9..14) bad("Nomor telepon tidak valid")
            val pontaId = "P" + phoneKey(phone).padStart(12, '0')
            if (users.values.any { it !== r.me && it.f("ponta_id") == pontaId }) throw StubServer.ApiError(409, "Akun Ponta sudah terhubung ke pengguna lain")
            r.me.profile.addProperty("ponta_id", pontaId)
            if (r.me.f("ponta_point").isEmpty()) r.me.profile.addProperty("ponta_point", "0")
            ok(obj("ponta_id" to pontaId, "total_pool_units" to r.me.f("ponta_point")), "Akun Ponta berhasil dihubungkan")
        }
    }

    private fun updateProfile(r: Req): StubServer.Resp {
        val p = r.me.profile
        val name = r.s("name") ?: r.s("fullname")
        if (name != null && name.isBlank()) bad("Nama wajib diisi")
        name?.let { p.addProperty("fullname", it) }
        r.s("email")?.let {
            if (it != r.me.f("email")) {
                if (findBy("email", it) != null) throw StubServer.ApiError(409, "Email sudah digunakan")
                p.addProperty("email", it); p.addProperty("email_inactive", true)
            }
        }
        listOf("address", "birthdate", "gender", "phone", "phone_2", "sim_expiry_date", "post_code").forEach { k -> r.s(k)?.let { p.addProperty(k, it) } }
        r.i("province_id")?.let { id ->
            p.addProperty("province_id", id)
            p.addProperty("province_name", Catalogue.province(server, id)?.str("name") ?: "")
        }
        r.i("city_id")?.let { id ->
            p.addProperty("city_id", id)
            p.addProperty("city_name", Catalogue.city(server, id)?.str("name") ?: "")
        }
        for ((part, file) in r.files) {
            val url = server.userData!!.saveFile(file.first, file.second)
            if (part == "photo" || part == "ktp_image") p.addProperty(part, url)
        }
        return ok(profile(r.me, r.headers["token"]), "Profil berhasil diperbarui")
    }

    companion object {
        const val MAX_TRIES = 3
        const val MAX_SENDS = 3
        const val SEND_WINDOW_MS = 10 * 60 * 1000L
        const val SUSPEND_MS = 30 * 60 * 1000L
    }
}
