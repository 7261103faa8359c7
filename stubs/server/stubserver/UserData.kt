// Part of the backend stand-in (stubs/server): what signed-in users create, kept in memory and
// read back: vehicles (by VIN / engine number / police number, shared VIN members and requests,
// warranty), service bookings, real-time bookings, test drives, cancellations, SPK searches,
// likes, FAQ feedback, contact messages, emergency calls, QR check-ins and notifications.
// Vehicle facts (VIN, engine number, variant, PDI) come from the seed's vin_registry.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubserver.Catalogue.byId
import stubserver.Catalogue.list
import stubserver.StubServer.Auth
import stubserver.StubServer.Companion.bad
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.log
import stubserver.StubServer.Companion.notFound
import stubserver.StubServer.Companion.obj
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.page
import stubserver.StubServer.Companion.search
import stubserver.StubServer.Companion.str
import stubserver.StubServer.Req
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class UserData(private val s: StubServer) {

    class Vehicle(val id: Int, var ownerId: Int, val data: JsonObject) {
        val members: MutableSet<Int> = ConcurrentHashMap.newKeySet()
        val joined = ConcurrentHashMap<Int, LocalDate>()
        val vin get() = data.str("vin") ?: ""
    }

    private val ids = AtomicInteger(1)
    private val vehicles = ConcurrentHashMap<Int, Vehicle>()
    private val bookings = ConcurrentHashMap<Int, JsonObject>()
    private val testDrives = ConcurrentHashMap<Int, JsonObject>()
    private val shareRequests = ConcurrentHashMap<Int, JsonObject>()
    private val spkHistory = ConcurrentHashMap<Int, MutableList<String>>()
    private val spkDelivered: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val notifications = CopyOnWriteArrayList<JsonObject>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    /** Messages, feedback, emergency calls and check-ins, in arrival order. */
    val inbox = CopyOnWriteArrayList<JsonObject>()

    private val dmy = DateTimeFormatter.ofPattern("dd-MM-yyyy")

    /** Seed address of the vehicles' PDI and PKT documents; the server serves them under <baseUrl>docs/ (a one-page PDF each). */
    private val DOCS = "https://ktb.example/docs/"

    fun vehiclesOf(u: Accounts.User) = vehicles.values.filter { it.ownerId == u.id || u.id in it.members }.sortedBy { it.id }

    fun registryVin(vin: String): JsonObject? = list(s, "vin_registry").firstOrNull { it.str("vin").equals(vin.trim(), true) }

    /** My QR (`qrcode-<account id>.png`, the image a profile names): the account's id as a QR code, a PNG. */
    private fun qrCode(name: String?): ByteArray? {
        val id = Regex("qrcode-(\\d+)\\.png").matchEntire(name ?: "")?.groupValues?.get(1)?.takeIf { id -> s.accounts.users().any { it.id.toString() == id } } ?: return null
        val m = com.google.zxing.qrcode.QRCodeWriter().encode(id, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300)
        val image = java.awt.image.BufferedImage(m.width, m.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) image.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    fun saveFile(name: String, bytes: ByteArray): String {
        val key = "${ids.incrementAndGet()}-${name.replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        files[key] = bytes
        return "${s.baseUrl}files/$key"
    }

    private fun myVehicle(r: Req, id: Int?): Vehicle {
        val v = id?.let { vehicles[it] } ?: notFound("Kendaraan tidak ditemukan")
        if (v.ownerId != r.me.id && r.me.id !in v.members) notFound("Kendaraan tidak ditemukan")
        return v
    }

    private fun userName(id: Int) = s.accounts.users().firstOrNull { it.id == id }?.f("fullname") ?: ""

    /** A vehicle as VehicleModel.Data / VehicleDetailModel.Data for user u. */
    private fun vehicleJson(v: Vehicle, u: Accounts.User, detail: Boolean = false): JsonObject = v.data.deepCopy().apply {
        // The list reads sales as names, the detail as {id, name}.
        if (detail) add("sales", StubServer.arr(getAsJsonArray("sales").mapIndexed { i, name -> obj("id" to i + 1, "name" to name.asString) }))
        addProperty("id", v.id); addProperty("vehicle_id", v.id); addProperty("data_id", v.id)
        addProperty("ownership", if (v.ownerId == u.id) "owner" else "member")
        addProperty("vinNumber", v.vin)
        add("share_vin", obj("owner_id" to v.ownerId, "owner_name" to userName(v.ownerId),
            "members" to members(v), "created_at" to str("created_at"), "updated_at" to str("updated_at")))
    }

    private fun newVehicle(owner: Accounts.User, car: JsonObject, fields: Map<String, Any?>): Vehicle {
        val now = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        val data = obj(
            "car_id" to car.int("car_id"), "brand_name" to car.str("brand_name"), "car_model" to car.str("brand_name"),
            "image" to car.str("photo"), "photo" to car.str("photo"), "booklet_url" to "", "manual_url" to "",
            "color" to "", "color_code" to "", "color_name" to "", "color_id" to 0, "variant_id" to 0, "variant_name" to "", "varian_type" to "",
            "plate_number" to "", "vehicle_chassis" to "", "vin" to "", "vehicle_year" to "", "production_year" to 0,
            "stnk_expiry_date" to "", "qrcode_id" to 0, "is_sales_form" to false, "sales" to JsonArray(), "type" to JsonArray(),
            "smart_package" to null, "vehicle_source" to "manual", "next_service" to "",
            "warranty_status" to "", "warranty_start_date" to "", "warranty_end_date" to "",
            "warranty_start_date_format" to "", "warranty_end_date_format" to "-", "warranty_salesman_name" to "", "warranty" to null,
            "created_at" to now, "updated_at" to now, "created_at_format" to now.substring(0, 10),
        )
        fields.forEach { (k, v) -> data.add(k, StubServer.json(v)) }
        val vehicle = Vehicle(ids.incrementAndGet(), owner.id, data)
        vehicles[vehicle.id] = vehicle
        return vehicle
    }

    /** Fields of a registered VIN, named as the vehicle models read them. */
    private fun registryFields(reg: JsonObject): Map<String, Any?> {
        val car = byId(s, "cars", "car_id", reg.str("car_id"))
        val variant = car.getAsJsonArray("varian").map { it.asJsonObject }.firstOrNull { it.int("varian_id") == reg.int("variant_id") }
        val color = car.getAsJsonArray("colors").map { it.asJsonObject }.firstOrNull { it.int("id") == reg.int("color_id") }
        return mapOf(
            "vin" to reg.str("vin"), "vehicle_chassis" to reg.str("vin"), "variant_id" to reg.int("variant_id"),
            "variant_name" to variant?.str("varian_name"), "varian_type" to variant?.str("varian_name"),
            "color_id" to reg.int("color_id"), "color" to color?.str("title"), "color_name" to color?.str("title"), "color_code" to color?.str("code"),
            "production_year" to reg.int("production_year"), "vehicle_year" to reg.str("production_year"), "vehicle_source" to "vin",
        )
    }

    private fun owned(vin: String) = vehicles.values.firstOrNull { it.vin.equals(vin, true) }

    private fun notify(u: Accounts.User, type: String, title: String, description: String, itemId: Int) {
        val now = LocalDateTime.now().withNano(0)
        notifications.add(obj(
            "user_id" to u.id, "id" to ids.incrementAndGet(), "item_id" to itemId, "type" to type, "type_title" to type, "title" to title,
            "description" to description, "description_detail" to description, "read" to false, "action_type" to "deeplink",
            "deeplink" to "", "deeplink_text" to "", "image" to "", "webview_link" to "",
            "date" to obj("date" to now.toString().replace('T', ' '), "timezone" to "Asia/Jakarta", "timezone_type" to 3),
            "date_format" to now.format(dmy),
        ))
    }

    private fun parseDate(d: String?): LocalDate {
        if (d.isNullOrBlank()) bad("Tanggal wajib diisi")
        return runCatching { LocalDate.parse(d) }.recoverCatching { LocalDate.parse(d, dmy) }
            .recoverCatching { LocalDate.parse(d, DateTimeFormatter.ofPattern("yyyy/MM/dd")) }.getOrElse { bad("Format tanggal tidak valid: $d") }
    }

    private fun parseTime(t: String?): LocalTime {
        if (t.isNullOrBlank()) bad("Jam wajib diisi")
        return runCatching { LocalTime.parse(t.take(5).padStart(5, '0')) }.getOrElse { bad("Format jam tidak valid: $t") }
    }

    private val days = listOf("senin", "selasa", "rabu", "kamis", "jumat", "sabtu", "minggu")

    /** The dealer must work on that day and hour (its service_work_hour). */
    private fun checkSchedule(dealer: JsonObject, date: LocalDate, time: LocalTime) {
        if (date.isBefore(LocalDate.now())) bad("Tanggal sudah lewat")
        val slot = dealer.getAsJsonArray("service_work_hour").map { it.asJsonObject }
            .firstOrNull { it.str("day") == days[date.dayOfWeek.value - 1] } ?: bad("Dealer tutup pada hari tersebut")
        if (time.isBefore(LocalTime.parse(slot.str("start"))) || !time.isBefore(LocalTime.parse(slot.str("end")))) bad("Dealer tidak melayani pada jam tersebut")
    }

    private fun dealer(id: Int?) = list(s, "dealers").firstOrNull { it.int("dealer_id") == id } ?: notFound("Dealer tidak ditemukan")

    /** Status filters; the app's list tabs send 1 (in progress) and 2 (history). */
    private fun bookingStatus(status: String?): (String) -> Boolean = when (status?.lowercase()) {
        null, "", "all" -> { _ -> true }
        "history", "2" -> { st -> st in listOf("done", "history", "cancelled") }
        "inprogress", "in_progress", "1", "active", "upcoming", "ongoing" -> { st -> st in listOf("new", "in progress") }
        else -> { st -> st.equals(status, true) }
    }

    private fun cancel(store: Map<Int, JsonObject>, r: Req): StubServer.Resp {
        val item = r.p("idBook").toIntOrNull()?.let { store[it] }?.takeIf { it.int("user_id") == r.me.id } ?: notFound("Booking tidak ditemukan")
        val reasons = list(s, "cancel_reasons")
        val reason = reasons.firstOrNull { it.str("id") == r.s("reason_id") } ?: bad("Alasan pembatalan wajib dipilih")
        if (item.str("status") !in listOf("new", "in progress")) bad("Booking tidak dapat dibatalkan")
        item.addProperty("status", "cancelled")
        item.addProperty("cancel_reason", r.s("reason_name")?.takeIf { it.isNotBlank() } ?: reason.str("title"))
        return ok(null, "Booking berhasil dibatalkan")
    }

    fun register() = with(s) {
        s.userData = this@UserData
        get("files/{name}") { r -> StubServer.Resp(200, JsonObject(), files[r.p("name")] ?: qrCode(r.p("name")) ?: notFound("File tidak ditemukan")) }

        // ---- vehicles ----
        post("vehicle", Auth.REQUIRED) { r ->
            val car = list(s, "cars").firstOrNull { it.int("car_id") == r.i("car_id") } ?: bad("Model kendaraan wajib dipilih")
            val plate = r.s("plate_number")?.uppercase()?.trim()
            if (plate.isNullOrEmpty()) bad("Nomor polisi wajib diisi")
            // The add form sends vehicle_id 0: a new vehicle.
            val editing = r.i("vehicle_id")?.takeIf { it != 0 }?.let { myVehicle(r, it) }
            vehicles.values.firstOrNull { it !== editing && it.data.str("plate_number") == plate }?.let { throw StubServer.ApiError(409, "Nomor polisi sudah terdaftar") }
            val fields = mutableMapOf<String, Any?>("car_id" to car.int("car_id"), "brand_name" to (r.s("brand_name") ?: car.str("brand_name")),
                "car_model" to car.str("brand_name"), "plate_number" to plate, "vehicle_year" to r.s("vehicle_year"),
                "production_year" to (r.i("vehicle_year") ?: 0), "vehicle_chassis" to (r.s("vehicle_chassis") ?: ""),
                "vin" to (r.s("vehicle_chassis") ?: ""), "color" to r.s("color"), "color_name" to r.s("color"), "variant_id" to r.i("variant_id"),
                "varian_type" to r.s("variant_type"), "variant_name" to r.s("variant_type"), "stnk_expiry_date" to (r.s("stnk_expiry_date") ?: ""),
                "qrcode_id" to (r.i("qrcode_id") ?: 0), "is_sales_form" to (r.i("qrcode_id") != null))
            r.files["photo"]?.let { fields["photo"] = saveFile(it.first, it.second) }
            val v = if (editing != null) editing.also { e -> fields.forEach { (k, x) -> e.data.add(k, StubServer.json(x)) } } else newVehicle(r.me, car, fields)
            ok(obj("data_id" to v.id, "is_sales_form" to v.data.get("is_sales_form").asBoolean), if (editing != null) "Kendaraan berhasil diubah" else "Kendaraan berhasil ditambahkan")
        }
        val vehicleList = { r: Req ->
            var list = search(vehiclesOf(r.me).map { vehicleJson(it, r.me) }, r.q("search"))
            r.q("car_id")?.let { id -> list = list.filter { it.str("car_id") == id } }
            r.q("color_id")?.let { id -> list = list.filter { it.str("color_id") == id } }
            r.q("production_year")?.let { y -> list = list.filter { it.str("production_year") == y } }
            r.q("warranty_status")?.let { w -> list = list.filter { warrantyCode(it) == w } }
            val key = r.q("order_by") ?: "created_at"
            list = list.sortedBy { it.get(key)?.takeIf { e -> e.isJsonPrimitive }?.asString ?: "" }
            if (r.q("order_type").equals("desc", true)) list = list.reversed()
            page(list, r)
        }
        get("vehicle", Auth.REQUIRED) { r -> ok(vehicleList(r)) }
        get("v2/vehicle", Auth.REQUIRED) { r -> ok(vehicleList(r)) }
        get("realtime-booking/vehicle", Auth.REQUIRED) { r -> ok(vehiclesOf(r.me).map { vehicleJson(it, r.me) }) }
        get("vehicle/{id}", Auth.REQUIRED) { r -> ok(vehicleJson(myVehicle(r, r.p("id").toIntOrNull()), r.me, true)) }
        get("v2/vehicle/{id}", Auth.REQUIRED) { r -> ok(vehicleJson(myVehicle(r, r.p("id").toIntOrNull()), r.me, true)) }
        delete("vehicle", Auth.REQUIRED) { r -> ok(removeVehicle(r, r.i("vehicle_id"), null)) }
        delete("share-vin/vehicle/delete", Auth.REQUIRED) { r -> ok(removeVehicle(r, r.i("id"), r.i("new_owner") ?: r.i("new_owner_user_id"))) }
        post("share-vin/vehicle/set-owner", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.i("id"))
            val newOwner = r.i("new_owner_user_id") ?: r.i("new_owner") ?: bad("Pemilik baru wajib dipilih")
            if (v.ownerId != r.me.id) bad("Hanya pemilik yang dapat mengganti pemilik")
            if (newOwner !in v.members) bad("Pemilik baru harus anggota kendaraan")
            v.members.remove(newOwner); v.members.add(r.me.id); v.ownerId = newOwner
            ok(null, "Pemilik kendaraan berhasil diganti")
        }
        get("vehicle-revamp/filter-value", Auth.REQUIRED) { r ->
            val mine = vehiclesOf(r.me).map { it.data }
            ok(obj(
                "cars" to mine.groupBy { it.int("car_id") }.map { (id, l) ->
                    obj("id" to id, "name" to l[0].str("brand_name"), "colors" to l.map { obj("id" to it.int("color_id"), "name" to it.str("color_name")) }.distinct())
                },
                "production_year" to mine.mapNotNull { it.int("production_year") }.distinct().sorted().map { obj("name" to it) },
                "waranty" to listOf(obj("id" to 1, "name" to "Aktif"), obj("id" to 0, "name" to "Tidak aktif")),
            ))
        }
        post("realtime-booking/validate-nopol", Auth.REQUIRED) { r ->
            val plate = r.s("plate_number")?.uppercase()?.trim() ?: ""
            if (!Regex("^[A-Z]{1,2} ?\\d{1,4} ?[A-Z]{0,3}$").matches(plate)) bad("Format nomor polisi tidak valid")
            vehicles.values.firstOrNull { it.data.str("plate_number") == plate && it.ownerId != r.me.id }?.let { throw StubServer.ApiError(409, "Nomor polisi sudah terdaftar") }
            ok(null, "Nomor polisi valid")
        }
        post("warranty/search-vin", Auth.REQUIRED) { r ->
            val reg = registryVin(r.s("vin") ?: "") ?: notFound("VIN tidak ditemukan")
            val f = registryFields(reg)
            val car = byId(s, "cars", "car_id", reg.str("car_id"))
            ok(obj("color_id" to f["color_id"], "color_name" to f["color_name"], "pdi_date" to reg.str("pdi_date"), "pdi_file" to reg.str("pdi_file"),
                "pdi_status" to reg.str("pdi_status"), "pkt_date" to reg.str("pkt_date"), "pkt_file" to reg.str("pkt_file"),
                "production_year" to reg.int("production_year"), "user_vehicle_id" to owned(reg.str("vin")!!)?.takeIf { it.ownerId == r.me.id }?.id,
                "variant_id" to reg.int("variant_id"), "variant_name" to f["variant_name"], "vehicle_name" to car.str("brand_name"), "vin" to reg.str("vin"),
                "initial_engine_number" to reg.str("engine_number")!!.take(4), "wa_date" to null, "wa_file" to null,
                "wa_status" to (owned(reg.str("vin")!!)?.data?.str("warranty_status") ?: "inactive"), "car_image" to car.str("photo")))
        }
        post("warranty/confirm-vehicle", Auth.REQUIRED) { r ->
            val reg = registryVin(r.s("vin") ?: "") ?: notFound("VIN tidak ditemukan")
            if (reg.int("variant_id") != r.i("variant")) bad("Varian tidak sesuai dengan VIN")
            val v = claim(r, reg)
            ok(Catalogue.carDetail(s, reg.int("car_id")!!).apply { addProperty("vehicle_id", v.id); addProperty("vehicle_chassis", v.vin) }, "Kendaraan berhasil ditambahkan")
        }
        post("share-vin/vehicle", Auth.REQUIRED) { r ->
            val reg = registryVin(r.s("vin") ?: "") ?: notFound("VIN tidak ditemukan")
            if (!reg.str("engine_number").equals(r.s("engine_number")?.trim(), true)) bad("Nomor mesin tidak sesuai")
            val existing = owned(reg.str("vin")!!)
            val detail = Catalogue.carDetail(s, reg.int("car_id")!!)
            if (existing != null && existing.ownerId != r.me.id && r.me.id !in existing.members) {
                // Owned by someone else: the app then posts share-vin/request.
                detail.addProperty("vehicle_id", existing.id)
                detail.add("share_vin", obj("request_type_description" to "Kendaraan ini sudah terdaftar atas nama pengguna lain", "is_owner" to false))
            } else {
                val v = existing ?: claim(r, reg)
                detail.addProperty("vehicle_id", v.id)
                detail.add("share_vin", obj("request_type_description" to "Pemilik", "is_owner" to (v.ownerId == r.me.id)))
            }
            detail.addProperty("vehicle_chassis", reg.str("vin"))
            ok(detail)
        }
        post("share-vin/request", Auth.REQUIRED) { r ->
            val reg = registryVin(r.s("vin") ?: "") ?: notFound("VIN tidak ditemukan")
            if (!reg.str("engine_number").equals(r.s("engine_number")?.trim(), true)) bad("Nomor mesin tidak sesuai")
            val v = owned(reg.str("vin")!!) ?: notFound("Kendaraan belum terdaftar")
            if (v.ownerId == r.me.id || r.me.id in v.members) bad("Kendaraan sudah ada di daftar Anda")
            shareRequests.values.firstOrNull { it.int("user_request_id") == r.me.id && it.int("user_vehicle_id") == v.id && it.int("status") == 0 }
                ?.let { throw StubServer.ApiError(409, "Permintaan sudah dikirim") }
            // The app's owner-type dialog: 1 asks to become the owner, 2 to join as a member (the default).
            val type = r.i("request_type") ?: 2
            val now = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
            val req = obj("id" to ids.incrementAndGet(), "user_vehicle_id" to v.id, "vin" to v.vin, "name" to v.data.str("brand_name"),
                "owner_id" to v.ownerId, "owner_name" to userName(v.ownerId), "user_request_id" to r.me.id, "user_request_name" to r.me.f("fullname"),
                "request_type" to type, "request_type_description" to if (type == 1) "Pemilik baru" else "Anggota",
                "status" to 0, "status_description" to "Menunggu persetujuan", "created_at" to now, "updated_at" to now, "created_at_format" to now.substring(0, 10),
                "next_reminder_type" to 0, "next_reminder_description" to "", "next_reminder_date" to "")
            shareRequests[req.int("id")!!] = req
            s.accounts.users().firstOrNull { it.id == v.ownerId }?.let { notify(it, "share-vin", "Permintaan berbagi VIN", "${r.me.f("fullname")} meminta akses ke ${v.vin}", req.int("id")!!) }
            ok(req.deepCopy().apply { addProperty("id", req.str("id")) }, "Permintaan telah dikirim ke pemilik kendaraan")
        }
        get("share-vin/request", Auth.REQUIRED) { r ->
            ok(page(shareRequests.values.filter { it.int("owner_id") == r.me.id && it.int("status") == 0 }.sortedBy { it.int("id") }, r))
        }
        post("share-vin/request/approve", Auth.REQUIRED) { r -> ok(decide(r, true), "Permintaan disetujui") }
        post("share-vin/request/reject", Auth.REQUIRED) { r -> ok(decide(r, false), "Permintaan ditolak") }
        get("share-vin/member", Auth.REQUIRED) { r ->
            val owned = vehicles.values.filter { it.ownerId == r.me.id && it.members.isNotEmpty() }.sortedBy { it.id }.map { memberJson(it) }
            ok(page(search(owned, r.q("search_keyword")), r))
        }
        get("share-vin/member/{id}", Auth.REQUIRED) { r -> ok(memberJson(myVehicle(r, r.p("id").toIntOrNull()))) }
        delete("share-vin/member/delete", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.i("id"))
            if (v.ownerId != r.me.id) bad("Hanya pemilik yang dapat menghapus anggota")
            if (!v.members.remove(r.i("member_id"))) notFound("Anggota tidak ditemukan")
            ok(memberJson(v), "Anggota berhasil dihapus")
        }
        get("share-vin/user/delete-account", Auth.REQUIRED) { r -> ok(obj("have_members" to vehicles.values.any { it.ownerId == r.me.id && it.members.isNotEmpty() })) }
        get("warranty-reminder", Auth.REQUIRED) { r ->
            // Vehicles whose warranty is not active yet, or ends within 90 days.
            ok(vehiclesOf(r.me).filter { v -> v.id !in r.me.skippedReminders }.mapNotNull { v ->
                val end = v.data.str("warranty_end_date")?.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) }
                val type = when {
                    end == null -> "activate"
                    end.isBefore(LocalDate.now().plusDays(90)) -> "expiring"
                    else -> return@mapNotNull null
                }
                obj("id" to v.id, "vehicle_id" to v.id, "vin" to v.vin, "image" to v.data.str("photo"), "type" to type,
                    "title" to if (end == null) "Aktifkan garansi" else "Garansi segera berakhir",
                    "description" to if (end == null) "Aktifkan garansi ${v.data.str("brand_name")} Anda" else "Garansi ${v.data.str("brand_name")} berakhir ${v.data.str("warranty_end_date_format")}",
                    "message" to if (end == null) "Garansi belum aktif" else "Garansi berakhir ${v.data.str("warranty_end_date_format")}")
            })
        }
        get("warranty-reminder/{id}/click-action/{type}", Auth.REQUIRED) { r ->
            // "skip" hides the reminder of that vehicle; other actions open the activation.
            // The answer is the action taken: the app's data is declared non-null.
            val id = r.p("id").toIntOrNull()
            if (r.p("type") == "skip") id?.let { r.me.skippedReminders.add(it) }
            ok(obj("id" to id, "type" to r.p("type")))
        }
        get("warranty-reminder/skip-all", Auth.REQUIRED) { r -> ok(vehiclesOf(r.me).map { it.id }.also { r.me.skippedReminders.addAll(it) }) }
        post("warranty/pdi-file", Auth.REQUIRED) { r -> ok(document(r, "pdi")) }
        post("warranty/pkt-file", Auth.REQUIRED) { r -> ok(document(r, "pkt")) }
        post("warranty/active", Auth.REQUIRED) { r ->
            val v = vehiclesOf(r.me).firstOrNull { it.vin.equals(r.s("vin"), true) } ?: notFound("Kendaraan tidak ditemukan")
            activateWarranty(r, v)
            ok(null, "Garansi berhasil diaktifkan")
        }
        post("vehicle/batch-input", Auth.REQUIRED) { r ->
            val file = r.files.values.firstOrNull() ?: bad("File wajib diunggah")
            var added = 0
            val unknown = ArrayList<String>()
            String(file.second, Charsets.UTF_8).lines().map { it.split(',', ';')[0].trim() }.filter { it.isNotEmpty() && !it.equals("vin", true) }.forEach { vin ->
                val reg = registryVin(vin)
                if (reg == null) unknown.add(vin) else if (owned(vin) == null) { claim(r, reg); added++ }
            }
            // The app reads no data here (its call's data type is a raw body): the counts are in the message.
            ok(null, "$added kendaraan ditambahkan" + if (unknown.isEmpty()) "" else ", tidak ditemukan: ${unknown.joinToString()}")
        }
        get("vehicle/{id}/history", Auth.REQUIRED) { r -> advance(r.me); ok(history(myVehicle(r, r.p("id").toIntOrNull()))) }
        get("vehicle-service-history/{vin}", Auth.REQUIRED) { r ->
            advance(r.me)
            ok(history(vehiclesOf(r.me).firstOrNull { it.vin.equals(r.p("vin"), true) } ?: notFound("Kendaraan tidak ditemukan")))
        }
        get("servicebooking/refresh", Auth.REQUIRED) { r -> ok(advance(r.me)) }
        // The benefits of one car model: the app asks by the model's car_id (the after-sales link's carId).
        get("after-sales/{id}", Auth.REQUIRED) { r ->
            val car = byId(s, "cars", "car_id", r.p("id"))
            ok(obj("title" to "Benefit purna jual ${car.str("brand_name")}", "benefit" to list(s, "after_sales").filter { it.int("car_id") == car.int("car_id") }.map { Catalogue.hosted(s, it) }))
        }
        get("after-sales/popup/{vin}", Auth.REQUIRED) { r ->
            val v = vehiclesOf(r.me).firstOrNull { it.vin.equals(r.p("vin"), true) } ?: notFound("Kendaraan tidak ditemukan")
            ok(obj("title" to "Benefit purna jual", "description" to "Lihat benefit purna jual ${v.data.str("brand_name")} Anda", "image" to v.data.str("photo"),
                "car_id" to v.data.int("car_id"), "user_vehicle_id" to v.id))
        }
        post("after-sales/download", Auth.REQUIRED) { r ->
            myVehicle(r, r.i("user_vehicle_id"))
            byId(s, "after_sales", "id", r.s("aftersales_id"))
            mail(r, "benefit purna jual ${r.s("aftersales_id")}")
        }
        get("owner-manual/download/{id}", Auth.REQUIRED) { r -> byId(s, "owner_manuals", "id", r.p("id")); mail(r, "buku manual ${r.p("id")}") }
        get("v2/owner-manual/download/{id}", Auth.REQUIRED) { r -> byId(s, "owner_manuals", "id", r.p("id")); mail(r, "buku manual ${r.p("id")}") }
        get("owner-manual/download-vehicle/{vehicleId}", Auth.REQUIRED) { r -> myVehicle(r, r.p("vehicleId").toIntOrNull()); mail(r, "buku manual kendaraan ${r.p("vehicleId")}") }
        get("digital-audio-manual/download-vehicle/{vehicleId}", Auth.REQUIRED) { r -> myVehicle(r, r.p("vehicleId").toIntOrNull()); mail(r, "manual audio kendaraan ${r.p("vehicleId")}") }
        get("service-booklet/download-vehicle/{vehicleId}", Auth.REQUIRED) { r -> myVehicle(r, r.p("vehicleId").toIntOrNull()); mail(r, "buku servis kendaraan ${r.p("vehicleId")}") }
        get("service-booklet/download/{id}", Auth.REQUIRED) { r -> byId(s, "service_booklets", "id", r.p("id")); mail(r, "buku servis ${r.p("id")}") }
        post("vehicle-revamp/digital-document/download", Auth.REQUIRED) { r ->
            myVehicle(r, r.i("user_vehicle_id"))
            byId(s, "digital_documents", "id", r.s("digital_document_id"))
            mail(r, "dokumen digital ${r.s("digital_document_id")}")
        }
        get("vehicle-revamp/package-information/download/{type}/{vehicle_id}", Auth.REQUIRED) { r ->
            myVehicle(r, r.p("vehicle_id").toIntOrNull()); mail(r, "sertifikat paket ${r.p("type")}")
        }
        get("vehicle-revamp/package-information/{vehicle_id}", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.p("vehicle_id").toIntOrNull())
            val start = v.data.str("warranty_start_date")?.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) }
            fun pkg(type: String, years: Long, km: Int) = obj("package_type" to type, "registration_date" to start?.toString(),
                "valid_until" to start?.plusYears(years)?.toString(), "duration" to years, "km" to km, "dealer_code" to "",
                "active_status" to if (start != null && LocalDate.now().isBefore(start.plusYears(years))) 1 else 0,
                "active_status_text" to if (start != null && LocalDate.now().isBefore(start.plusYears(years))) "Aktif" else "Tidak aktif",
                "certificate_file" to "")
            ok(obj("msp" to pkg("MSP", 4, 50_000), "esp" to pkg("ESP", 5, 100_000)))
        }
        get("vehicle-revamp/insurance-benefit/{vehicle_id}", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.p("vehicle_id").toIntOrNull())
            val start = v.data.str("warranty_start_date")?.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) }
            ok(obj("start_date" to start?.toString(), "end_date" to start?.plusYears(1)?.toString(),
                "active_status" to if (start != null && LocalDate.now().isBefore(start.plusYears(1))) 1 else 0, "benefit" to s.seed.get("insurance_benefits")))
        }
        get("car/infographic/{vehicle_id}", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.p("vehicle_id").toIntOrNull())
            ok(list(s, "vehicle_infographics").filter { it.int("car_id") == v.data.int("car_id") })
        }
        get("v2/vehicle-revamp/digital-document/{vehicle_id}", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.p("vehicle_id").toIntOrNull())
            ok(list(s, "digital_documents").filter { it.int("car_id") == v.data.int("car_id") }.map { Catalogue.hosted(s, it) })
        }

        // ---- classic service booking ----
        post("servicebooking", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.i("vehicle_id"))
            val d = dealer(r.i("dealer_id"))
            val service = list(s, "dealer_services").firstOrNull { it.int("id") == r.i("service_id") } ?: bad("Jenis servis wajib dipilih")
            val sub = r.i("service_sub_id")?.let { id -> service.getAsJsonArray("subs").map { it.asJsonObject }.firstOrNull { it.int("id") == id } ?: bad("Sub servis tidak dikenal") }
            val date = parseDate(r.s("date")); val time = parseTime(r.s("time"))
            checkSchedule(d, date, time)
            val coupon = r.s("coupon_name")?.takeIf { it.isNotBlank() }?.let { c -> list(s, "coupons").firstOrNull { it.str("coupon_name") == c } ?: bad("Kupon tidak valid") }
            val b = booking(r, v, d, "classic", date, time,
                listOfNotNull(service.str("name"), sub?.str("name")).joinToString(" - "), r.s("complaint") ?: "", coupon)
            ok(obj("data_id" to b.int("booking_id"), "is_sales_form" to (r.s("qrcode_id") != null)), "Booking servis berhasil dibuat")
        }
        get("servicebooking", Auth.REQUIRED) { r ->
            advance(r.me)
            val keep = bookingStatus(r.q("status"))
            ok(page(bookings.values.filter { it.int("user_id") == r.me.id && keep(it.str("status")!!) }.sortedByDescending { it.int("booking_id") }, r))
        }
        get("servicebooking/{id}", Auth.REQUIRED) { r -> ok(myBooking(r, r.p("id"))) }
        post("servicebooking/{id}/scan", Auth.REQUIRED) { r -> ok(scan(r, myBooking(r, r.p("id")), "servicebooking")) }

        // Seven days after a finished visit the app shows a survey pop-up until it is clicked.
        get("seven-days-followup/get-popup", Auth.REQUIRED) { r -> advance(r.me); ok(followUps(r)) }
        get("seven-days-followup/pop-up-click/{id}", Auth.REQUIRED) { r ->
            val popup = followUps(r).firstOrNull { it.str("id") == r.p("id") } ?: notFound("Survei tidak ditemukan")
            popup.int("id")?.let { bookings[it] }?.addProperty("survey_clicked", true)
            ok(popup)
        }

        // ---- real-time booking ----
        get("realtime-booking/{id}", Auth.REQUIRED) { r -> ok(myBooking(r, r.p("id"))) }
        post("realtime-booking/service-type", Auth.REQUIRED) { r -> myVehicle(r, r.i("vehicle_id")); ok(s.seed.getAsJsonObject("rtb").get("service_types")) }
        post("realtime-booking/accessory", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.i("vehicle_id"))
            ok(byId(s, "cars", "car_id", v.data.str("car_id")).getAsJsonArray("accessories").map { it.asJsonObject }.map {
                obj("id" to it.int("id"), "car_id" to v.data.int("car_id"), "title" to it.str("title"), "code" to it.str("part_number"),
                    "price" to it.int("price"), "description" to it.str("description"), "image" to it.str("photo"), "isSelected" to false)
            })
        }
        post("realtime-booking/service-recommendation", Auth.REQUIRED) { r ->
            val v = myVehicle(r, r.i("vehicle_id"))
            // Recommendation by the vehicle's age in years (service interval table of the seed).
            val age = LocalDate.now().year - (v.data.int("production_year")?.takeIf { it > 0 } ?: LocalDate.now().year)
            val table = list(s, "rtb_recommendations")
            ok(listOf(table.lastOrNull { it.int("min_age")!! <= age } ?: table.first()).map { obj("tipe" to it.str("tipe"), "rekomendasi" to it.get("rekomendasi")) })
        }
        post("realtime-booking/cost-estimation", Auth.REQUIRED) { r ->
            myVehicle(r, r.i("vehicle_id")); dealer(r.i("dealer_id"))
            ok(costEstimation(r.s("perbaikan")))
        }
        post("realtime-booking/dealer-suggestion", Auth.REQUIRED) { r ->
            myVehicle(r, r.i("vehicle_id"))
            val date = parseDate(r.s("request_date")); val time = parseTime(r.s("request_time"))
            val lat = r.s("customer_latitude")?.toDoubleOrNull(); val lng = r.s("customer_longitude")?.toDoubleOrNull()
            val open = list(s, "dealers").filter { d -> runCatching { checkSchedule(d, date, time) }.isSuccess }
            val withDistance = open.map { d ->
                d to (if (lat != null && lng != null) Catalogue.distanceKm(lat, lng, d.str("latitude")!!.toDouble(), d.str("longitude")!!.toDouble()) else null)
            }.sortedBy { it.second ?: 0.0 }
            val slot = { d: JsonObject -> d.getAsJsonArray("service_work_hour").map { it.asJsonObject }.first { it.str("day") == days[date.dayOfWeek.value - 1] } }
            ok(listOf(obj("category" to "Dealer tersedia", "suggestions" to withDistance.map { (d, km) ->
                obj("dealer_id" to d.int("dealer_id"), "dealer_code" to d.str("code"), "dealer_name" to d.str("name"),
                    "distance" to km?.let { String.format("%.1f km", it) }, "latitude" to d.str("latitude"), "longitude" to d.str("longitude"),
                    "category" to d.str("dealer_type"), "start" to slot(d).str("start"), "end" to slot(d).str("end"),
                    "isSelected" to (d.int("dealer_id") == r.i("selected_dealer_id")))
            })))
        }
        post("realtime-booking/service-advisor", Auth.REQUIRED) { r ->
            dealer(r.i("dealer_id"))
            ok(list(s, "service_advisors").filter { it.int("dealer_id") == r.i("dealer_id") }.map { it.apply { addProperty("isSelected", false) } })
        }
        post("realtime-booking/create", Auth.REQUIRED) { r -> ok(saveRtb(r, null), "Booking berhasil dibuat") }
        post("realtime-booking/update/{id}", Auth.REQUIRED) { r -> ok(saveRtb(r, myBooking(r, r.p("id"))), "Booking berhasil diubah") }

        // ---- test drive ----
        post("testdrive", Auth.REQUIRED) { r ->
            listOf("name", "email", "phone", "address").forEach { if (r.s(it).isNullOrBlank()) bad("Field $it wajib diisi") }
            val car = list(s, "cars").firstOrNull { it.str("car_id") == r.s("brand_id") } ?: bad("Mobil wajib dipilih")
            if (car.get("can_test_drive")?.asBoolean != true) bad("Mobil ini tidak tersedia untuk test drive")
            val d = dealer(r.i("dealer_id"))
            val date = parseDate(r.s("date")); val time = parseTime(r.s("time"))
            checkSchedule(d, date, time)
            val id = ids.incrementAndGet()
            testDrives[id] = obj("testdrive_id" to id, "user_id" to r.me.id, "brand_name" to car.str("brand_name"), "photo" to car.str("photo"),
                "date" to date.format(dmy), "time" to time.toString(), "dealer_id" to d.int("dealer_id"), "dealer_name" to d.str("name"),
                "dealer_nickname" to d.str("nickname"), "dealer_code" to d.str("code"), "dealer_address" to d.str("address"), "is_new_rating" to false,
                "status" to "new", "user_name" to r.s("name"), "user_email" to r.s("email"), "user_phone" to r.s("phone"), "user_address" to r.s("address"),
                "vehicle_id" to car.int("car_id"))
            notify(r.me, "testdrive", "Test drive terjadwal", "${car.str("brand_name")} di ${d.str("name")}, ${date.format(dmy)} $time", id)
            ok(obj("data_id" to id, "is_sales_form" to (r.s("qrcode_id") != null)), "Test drive berhasil dibuat")
        }
        get("testdrive", Auth.REQUIRED) { r ->
            advance(r.me)
            val keep = bookingStatus(r.q("status"))
            ok(page(testDrives.values.filter { it.int("user_id") == r.me.id && keep(it.str("status")!!) }.sortedByDescending { it.int("testdrive_id") }, r))
        }
        get("testdrive/{id}", Auth.REQUIRED) { r -> ok(myTestDrive(r)) }
        post("testdrive/{id}/scan", Auth.REQUIRED) { r -> ok(scan(r, myTestDrive(r), "testdrive")) }

        post("{pathUrl}/{idBook}/cancel", Auth.REQUIRED) { r ->
            when (r.p("pathUrl")) {
                "servicebooking", "realtime-booking" -> cancel(bookings, r)
                "testdrive" -> cancel(testDrives, r)
                else -> notFound()
            }
        }

        // ---- SPK (order) tracker ----
        get("docs/{name}") { r ->
            val url = DOCS + r.p("name")
            val reg = list(s, "vin_registry").firstOrNull { it.str("pdi_file") == url || it.str("pkt_file") == url } ?: notFound("Dokumen tidak ditemukan")
            StubServer.Resp(200, JsonObject(), Catalogue.pdf("Dokumen ${r.p("name")?.substringBefore('-')?.uppercase()} ${reg.str("vin")}"))
        }
        post("spk-tracker/search", Auth.REQUIRED) { r ->
            val spk = spk(r.s("spk_number"))
            spkHistory.computeIfAbsent(r.me.id) { CopyOnWriteArrayList() }.let { h -> if (spk.str("spk_number") !in h) h.add(spk.str("spk_number")!!) }
            ok(spkSummary(spk))
        }
        post("spk-tracker/tracking", Auth.REQUIRED) { r ->
            val spk = spk(r.s("spk_number"))
            ok(spkOrder(spk).apply { add("tracking_status", spk.get("tracking_status")) })
        }
        get("spk-tracker/history", Auth.REQUIRED) { r -> ok(spkHistory[r.me.id].orEmpty().map { spkSummary(spk(it)) }) }
        post("spk-tracker/confirm-delivery", Auth.REQUIRED) { r ->
            val spk = spk(r.s("spk_number"))
            if (spk.str("spk_number") !in spkHistory[r.me.id].orEmpty()) notFound("SPK tidak ditemukan")
            if (spk.str("status_number") != "5") bad("Kendaraan belum dikirim")
            if (!spkDelivered.add(spk.str("spk_number")!!)) bad("Penerimaan sudah dikonfirmasi")
            ok(spkOrder(spk), "Penerimaan kendaraan dikonfirmasi")
        }
        get("spk-tracker/cancel/{spkId}", Auth.REQUIRED) { r ->
            val spk = list(s, "spks").firstOrNull { it.str("id") == r.p("spkId") } ?: notFound("SPK tidak ditemukan")
            if (spkHistory[r.me.id]?.remove(spk.str("spk_number")) != true) notFound("SPK tidak ditemukan")
            // The app reads the answer's data as present: the order taken off the list.
            ok(spkSummary(spk), "SPK dihapus dari daftar")
        }
        get("spk-tracker/cancel-detail/{spkDetailId}", Auth.REQUIRED) { r ->
            val spk = list(s, "spks").firstOrNull { sp -> sp.getAsJsonArray("details").any { it.asJsonObject.str("id") == r.p("spkDetailId") } } ?: notFound("Detail SPK tidak ditemukan")
            if (spk.str("spk_number") !in spkHistory[r.me.id].orEmpty()) notFound("Detail SPK tidak ditemukan")
            ok(obj("id" to r.p("spkDetailId")), "Detail SPK dihapus")
        }
        post("spk-tracker/active-warranty", Auth.REQUIRED) { r ->
            val v = vehiclesOf(r.me).firstOrNull { it.vin.equals(r.s("vin"), true) }
                ?: registryVin(r.s("vin") ?: "")?.let { claim(r, it) } ?: notFound("VIN tidak ditemukan")
            activateWarranty(r, v)
            // The app reads the answer's data as present: the activated VIN and the order detail it was signed for.
            ok(obj("vin" to v.vin, "spk_detail_id" to r.s("spk_detail_id")), "Garansi berhasil diaktifkan")
        }

        // ---- messages and calls ----
        post("contactus", Auth.OPTIONAL) { r ->
            listOf("category", "name", "email", "message").forEach { if (r.s(it).isNullOrBlank()) bad("Field $it wajib diisi") }
            if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(r.s("email")!!)) bad("Format email tidak valid")
            ok(store(r, "contactus"), "Pesan Anda telah terkirim")
        }
        post("v2/contactus", Auth.REQUIRED) { r ->
            if (r.s("message").isNullOrBlank()) bad("Pesan wajib diisi")
            r.i("user_vehicle_id")?.let { myVehicle(r, it) }
            r.i("dealer_id")?.let { dealer(it) }
            ok(store(r, "contactus"), "Pesan Anda telah terkirim")
        }
        post("emergency/call-us", Auth.REQUIRED) { r -> ok(store(r, "emergency-call").apply { addProperty("phone", s.seed.str("emergency_phone")) }, "Menghubungkan ke layanan darurat") }
        val emergencyForm = { r: Req ->
            listOf("latitude", "longitude", "date", "time").forEach { if (r.s(it).isNullOrBlank()) bad("Field $it wajib diisi") }
            r.i("user_vehicle_id")?.let { myVehicle(r, it) }
            ok(store(r, "emergency-form"), "Permintaan bantuan telah dikirim")
        }
        post("emergencyform", Auth.REQUIRED) { r -> emergencyForm(r) }
        post("v2/emergencyform", Auth.REQUIRED) { r -> emergencyForm(r) }
        post("question_feedback", Auth.REQUIRED) { r ->
            byId(s, "questions", "question_id", r.s("question_id"))
            if (r.s("is_helpful") == "0" && r.s("reason").isNullOrBlank() && r.s("feedback").isNullOrBlank()) bad("Alasan wajib diisi")
            ok(store(r, "faq-feedback"), "Terima kasih atas masukan Anda")
        }
        post("qrcode/scan", Auth.REQUIRED) { r ->
            val qr = list(s, "qrcodes").firstOrNull { it.str("code") == r.s("code") } ?: notFound("QR code tidak dikenal")
            store(r, "qrcode-checkin")
            ok(qr.apply { remove("code") }, "Check-in berhasil")
        }
        post("qrcode/submit-sales", Auth.REQUIRED) { r ->
            val qr = list(s, "qrcodes").firstOrNull { it.int("qrcode_id") == r.i("qrcode_id") } ?: notFound("QR code tidak dikenal")
            val sale = qr.getAsJsonArray("sales").map { it.asJsonObject }.firstOrNull { it.int("id") == r.i("sales_id") } ?: bad("Sales tidak dikenal")
            r.i("data_id")?.let { id -> vehicles[id]?.takeIf { it.ownerId == r.me.id }?.data?.add("sales", StubServer.arr(listOf(sale.str("name")))) }
            store(r, "sales")
            // The QR code the answer was made for, with the text the visitor can share (the consultant and where).
            val qrcode = obj("qrcode_id" to qr.int("qrcode_id"), "title" to qr.str("title"),
                "share_text" to "Saya dilayani ${sale.str("name")} di ${qr.str("title")}, ${qr.str("location")}")
            ok(obj("data_id" to r.i("data_id"), "qrcode_id" to qr.int("qrcode_id"), "sales" to sale, "qrcode" to qrcode), "Sales berhasil dipilih")
        }
        post("url-shortener/track-login", Auth.REQUIRED) { r -> ok(obj("visit_id" to store(r, "track-login").int("id"))) }

        // ---- notifications ----
        get("notification", Auth.REQUIRED) { r ->
            val mine = (list(s, "notifications") + notifications.filter { it.int("user_id") == r.me.id }).filter { n -> r.q("type").let { it == null || n.str("type") == it } }
            ok(page(mine.sortedByDescending { it.getAsJsonObject("date").str("date") }.map { n ->
                n.deepCopy().apply { if ("notif/${n.str("id")}" in r.me.likes) addProperty("read", true) }
            }, r))
        }
        get("notification/{id}", Auth.REQUIRED) { r -> ok(readNotification(r)) }
        get("push-notification/{id}", Auth.REQUIRED) { r -> ok(readNotification(r)) }
        get("notification/{id}/read", Auth.REQUIRED) { r -> readNotification(r); ok(null) }

        // Generic feed detail and like, registered last: {type} is news, event, tips, promo or daily.
        get("{type}/{id}", Auth.OPTIONAL) { r -> ok(feedDetail(r)) }
        get("{type}/{id}/like", Auth.REQUIRED) { r ->
            feedDetail(r)
            ok(Catalogue.toggle(r.me.likes, "${feedList(r.p("type"))}/${r.p("id")}"))
        }
    }

    private fun feedList(type: String) = when (type) { "event" -> "events"; "promo" -> "promos"; else -> type }
    private val feedIds = mapOf("news" to "news_id", "event" to "event_id", "tips" to "tips_id", "promo" to "promo_id", "daily" to "id")

    private fun feedDetail(r: Req): JsonObject {
        val idField = feedIds[r.p("type")] ?: notFound()
        val item = byId(s, feedList(r.p("type")), idField, r.p("id"))
        return obj("description" to item.str("description"), "photo" to (item.str("photo") ?: item.str("image")), "photos" to (item.get("photos") ?: JsonArray()),
            "start_date" to item.str("start_date"), "title" to item.str("title"), "pdf" to item.str("pdf"),
            "liked" to ("${feedList(r.p("type"))}/${r.p("id")}" in (r.user?.likes ?: emptySet<String>())))
    }

    private fun readNotification(r: Req): JsonObject {
        val n = (list(s, "notifications") + notifications.filter { it.int("user_id") == r.me.id }).firstOrNull { it.str("id") == r.p("id") } ?: notFound("Notifikasi tidak ditemukan")
        r.me.likes.add("notif/${r.p("id")}")
        notifications.firstOrNull { it.str("id") == r.p("id") }?.addProperty("read", true)
        return n.apply { addProperty("read", true) }
    }

    private fun store(r: Req, kind: String): JsonObject {
        val entry = r.body.deepCopy().apply {
            remove("c"); addProperty("id", ids.incrementAndGet()); addProperty("kind", kind); addProperty("user_id", r.user?.id ?: 0)
            addProperty("created_at", LocalDateTime.now().withNano(0).toString().replace('T', ' '))
        }
        inbox.add(entry)
        log("$kind #${entry.int("id")} from user ${r.user?.id}: ${r.body}")
        return entry
    }

    private fun mail(r: Req, what: String): StubServer.Resp {
        if (r.me.f("email").isEmpty()) bad("Email belum diisi di profil")
        log("$what sent to ${r.me.f("email")}")
        return ok(null, "Dokumen telah dikirim ke ${r.me.f("email")}")
    }

    private fun claim(r: Req, reg: JsonObject): Vehicle {
        owned(reg.str("vin")!!)?.let { v ->
            if (v.ownerId == r.me.id) return v
            throw StubServer.ApiError(409, "VIN sudah terdaftar atas nama pengguna lain")
        }
        val car = byId(s, "cars", "car_id", reg.str("car_id"))
        return newVehicle(r.me, car, registryFields(reg) + mapOf("pdi_file" to reg.str("pdi_file"), "pkt_file" to reg.str("pkt_file")))
    }

    private fun removeVehicle(r: Req, id: Int?, newOwner: Int?): Any? {
        val v = myVehicle(r, id)
        when {
            v.ownerId != r.me.id -> v.members.remove(r.me.id)
            newOwner != null -> {
                if (newOwner !in v.members) bad("Pemilik baru harus anggota kendaraan")
                v.members.remove(newOwner); v.ownerId = newOwner
            }
            v.members.isNotEmpty() -> throw StubServer.ApiError(409, "Pilih pemilik baru sebelum menghapus kendaraan")
            else -> vehicles.remove(v.id)
        }
        return null
    }

    private fun decide(r: Req, approve: Boolean): Any {
        val req = r.i("id")?.let { shareRequests[it] }?.takeIf { it.int("owner_id") == r.me.id } ?: notFound("Permintaan tidak ditemukan")
        if (req.int("status") != 0) bad("Permintaan sudah diproses")
        req.addProperty("status", if (approve) 1 else 2)
        req.addProperty("status_description", if (approve) "Disetujui" else "Ditolak")
        if (approve) {
            val v = req.int("user_vehicle_id")?.let { vehicles[it] } ?: notFound("Kendaraan tidak ditemukan")
            val requester = req.int("user_request_id")!!
            if (req.int("request_type") == 1) { v.members.add(v.ownerId); v.members.remove(requester); v.ownerId = requester } else v.members.add(requester)
            v.members.forEach { v.joined.putIfAbsent(it, LocalDate.now()) }
        }
        return req.deepCopy()
    }

    /** ShareVinMemberModel.Data: an owned vehicle with the members it is shared with. */
    private fun memberJson(v: Vehicle) = obj("id" to v.id, "vin" to v.vin, "vehicle_model" to v.data.str("brand_name"), "plate_number" to v.data.str("plate_number"),
        "owner_id" to v.ownerId, "owner_name" to userName(v.ownerId), "members" to members(v))

    private fun members(v: Vehicle) = v.members.map { id ->
        val joined = v.joined[id] ?: LocalDate.now()
        obj("id" to id, "user_id" to id, "name" to userName(id), "join_date" to joined.toString(), "join_date_format" to joined.format(dmy))
    }

    private fun warrantyCode(v: JsonObject) = if (v.str("warranty_status") == "active") "1" else "0"

    private fun activateWarranty(r: Req, v: Vehicle) {
        if (v.data.str("warranty_status") == "active") bad("Garansi sudah aktif")
        if (r.files.isEmpty()) bad("Tanda tangan wajib diunggah")
        val start = LocalDate.now()
        val signature = r.files.values.first().let { saveFile(it.first, it.second) }
        v.data.apply {
            addProperty("warranty_status", "active")
            addProperty("warranty_start_date", start.toString()); addProperty("warranty_end_date", start.plusYears(3).toString())
            addProperty("warranty_start_date_format", start.format(dmy)); addProperty("warranty_end_date_format", start.plusYears(3).format(dmy))
            addProperty("warranty_salesman_name", r.s("name") ?: "")
            r.s("police_number")?.let { addProperty("plate_number", it.uppercase()) }
            add("warranty", obj("start_date" to start.toString(), "end_date" to start.plusYears(3).toString(), "pdi_date" to registryVin(v.vin)?.str("pdi_date"),
                "pdi_file" to str("pdi_file"), "pkt_date" to registryVin(v.vin)?.str("pkt_date"), "pkt_file" to str("pkt_file"),
                "salesman_name" to (r.s("name") ?: ""), "status" to "active", "signature" to signature))
        }
    }

    private fun document(r: Req, kind: String): JsonObject {
        val reg = registryVin(r.s("vin") ?: "") ?: notFound("VIN tidak ditemukan")
        val file = reg.str("${kind}_file")?.takeIf { it.isNotEmpty() }?.let { Catalogue.served(s, it) } ?: notFound("Dokumen ${kind.uppercase()} belum tersedia")
        if (r.s("send_to_email") == "true") mail(r, "dokumen ${kind.uppercase()} $file")
        return obj("vin" to reg.str("vin"), "file" to file, "filename" to file.substringAfterLast('/'), "path" to file,
            "${kind}_file" to file, "${kind}_date" to reg.str("${kind}_date"), "date" to reg.str("${kind}_date"))
    }

    /**
     * Visits that were checked in (status "in progress") are done once their day has passed.
     * Returns whether anything changed.
     */
    private fun advance(u: Accounts.User): Boolean {
        val today = LocalDate.now()
        val past = (bookings.values + testDrives.values).filter {
            it.int("user_id") == u.id && it.str("status") == "in progress" && LocalDate.parse(it.str("date"), dmy).isBefore(today)
        }
        past.forEach { it.addProperty("status", "done") }
        return past.isNotEmpty()
    }

    private fun followUps(r: Req): List<JsonObject> = bookings.values.filter {
        it.int("user_id") == r.me.id && it.str("status") == "done" && it.get("survey_clicked") == null &&
            !LocalDate.parse(it.str("date"), dmy).plusDays(7).isAfter(LocalDate.now())
    }.map { b ->
        obj("id" to b.int("booking_id"), "image" to (b.int("vehicle_id")?.let { vehicles[it] }?.data?.str("photo") ?: ""),
            "content" to "Bagaimana servis ${b.str("brand_name")} di ${b.str("dealer_name")}? Beri penilaian Anda.",
            "survey_link" to "${s.baseUrl}questionnaire/servicebooking/${b.int("booking_id")}")
    }

    private fun history(v: Vehicle): List<JsonObject> =
        bookings.values.filter { it.int("vehicle_id") == v.id && it.str("status") in listOf("done", "history") }.sortedByDescending { it.int("booking_id") }.map { b ->
            obj("id" to b.int("booking_id"), "booking_code" to b.str("booking_code"), "complaint" to b.str("complaint"), "date" to b.str("date"),
                "date_format" to b.str("service_date_format"), "msp_no" to "", "work_order_number" to "WO-${b.int("booking_id")}", "mechanic_name" to "",
                "mechanic_notes" to "", "dealer" to obj("alamat" to b.str("dealer_address"), "code" to b.getAsJsonObject("dealer")?.str("codename"),
                    "name" to b.str("dealer_name"), "nickname" to b.str("dealer_nickname"), "phone" to ""),
                "spareparts" to JsonArray(), "odometer" to "", "service_type" to b.str("service_description"), "smart_package" to null,
                "status" to b.str("status"), "type_of_fisit" to b.str("service_booking_type"), "service_kind" to b.str("service_description"))
        }

    private fun myBooking(r: Req, id: String): JsonObject {
        advance(r.me)
        return id.toIntOrNull()?.let { bookings[it] }?.takeIf { it.int("user_id") == r.me.id } ?: notFound("Booking tidak ditemukan")
    }

    private fun myTestDrive(r: Req): JsonObject {
        advance(r.me)
        return r.p("id").toIntOrNull()?.let { testDrives[it] }?.takeIf { it.int("user_id") == r.me.id } ?: notFound("Test drive tidak ditemukan")
    }

    /** Check-in at the dealer: the QR code must be the dealer's. */
    private fun scan(r: Req, item: JsonObject, kind: String): JsonObject {
        val d = dealer(item.int("dealer_id"))
        if (r.s("code") != d.str("code")) bad("QR code bukan milik dealer ${d.str("name")}")
        // A new booking checks in with the dealer's code; one in progress scans it again for the rating questionnaire.
        if (item.str("status") !in listOf("new", "in progress")) bad("Booking tidak dapat check-in")
        item.addProperty("status", "in progress")
        return obj("webview_link" to "${s.baseUrl}questionnaire/$kind/${item.int(if (kind == "testdrive") "testdrive_id" else "booking_id")}")
    }

    private fun booking(r: Req, v: Vehicle, d: JsonObject, type: String, date: LocalDate, time: LocalTime, service: String, complaint: String, coupon: JsonObject?): JsonObject {
        bookings.values.firstOrNull { it.int("vehicle_id") == v.id && it.str("status") in listOf("new", "in progress") && it.str("service_date") == date.toString() }
            ?.let { throw StubServer.ApiError(409, "Kendaraan sudah memiliki booking pada tanggal tersebut") }
        val id = ids.incrementAndGet()
        val b = obj("booking_id" to id, "user_id" to r.me.id, "booking_code" to "SB%06d".format(id), "brand_name" to v.data.str("brand_name"),
            "car_machine_no" to v.vin, "car_year" to v.data.str("vehicle_year"), "color" to v.data.str("color"), "date" to date.format(dmy),
            "time" to time.toString(), "service_date" to date.toString(), "service_date_format" to date.format(dmy),
            "dealer_id" to d.int("dealer_id"), "dealer_name" to d.str("name"), "dealer_nickname" to d.str("nickname"), "dealer_address" to d.str("address"),
            "dealer_status" to d.str("dealer_status"), "dealer_type" to d.str("dealer_type"), "plate_number" to v.data.str("plate_number"),
            "vin" to v.vin, "vehicle_id" to v.id, "service_description" to service, "service_booking_type" to type, "complaint" to complaint,
            "status" to "new", "is_new_rating" to false, "is_submit_rating" to false, "message" to "", "service_comment" to "",
            "promo_description" to coupon?.str("detail_reward"), "coupon" to coupon?.let { obj("coupon_name" to it.str("coupon_name"), "detail_reward" to it.str("detail_reward")) },
            "dealer" to obj("id" to d.int("dealer_id"), "nickname" to d.str("nickname"), "name" to d.str("name"), "codename" to d.str("code"),
                "type" to d.str("dealer_type"), "status" to d.str("dealer_status"), "address" to d.str("address")),
            "vehicle" to obj("id" to v.id, "vin_number" to v.vin, "plate_number" to v.data.str("plate_number"), "production_year" to v.data.str("vehicle_year"),
                "name" to v.data.str("brand_name"), "variant_id" to v.data.int("variant_id"), "color_id" to v.data.int("color_id"), "color" to v.data.str("color")))
        bookings[id] = b
        notify(r.me, "servicebooking", "Booking servis terjadwal", "${v.data.str("brand_name")} di ${d.str("name")}, ${date.format(dmy)} $time", id)
        return b
    }

    private fun saveRtb(r: Req, existing: JsonObject?): JsonObject {
        val v = myVehicle(r, r.i("vehicle_id"))
        val d = dealer(r.i("dealer_id"))
        val date = parseDate(r.s("booking_date")); val time = parseTime(r.s("booking_time"))
        checkSchedule(d, date, time)
        if (existing != null && existing.str("status") != "new") bad("Booking tidak dapat diubah")
        val rtb = s.seed.getAsJsonObject("rtb")
        val jobs = rtb.getAsJsonArray("jobs").map { it.asJsonObject }
        val chosen = StubServer.idList(r.s("perbaikan"))
        chosen.firstOrNull { id -> jobs.none { it.str("id") == id } }?.let { bad("Jenis perbaikan tidak dikenal: $it") }
        val advisor = r.i("service_advisor_id")?.let { id -> list(s, "service_advisors").firstOrNull { it.int("id") == id && it.int("dealer_id") == d.int("dealer_id") } ?: bad("Service advisor tidak dikenal") }
        val coupon = r.i("coupon_id")?.let { id -> list(s, "coupons").firstOrNull { it.int("id") == id } ?: bad("Kupon tidak valid") }
        val carAccessories = byId(s, "cars", "car_id", v.data.str("car_id")).getAsJsonArray("accessories").map { it.asJsonObject }
        val accessoryIds = StubServer.idList(r.s("accessories"))
        val accessories = accessoryIds.map { id -> carAccessories.firstOrNull { it.str("id") == id } ?: bad("Aksesoris tidak dikenal: $id") }
        if (existing != null) bookings.remove(existing.int("booking_id"))
        val b = try {
            booking(r, v, d, "rsb", date, time, r.s("service_category") ?: "Servis", r.s("complaint") ?: "", coupon)
        } catch (e: StubServer.ApiError) {
            existing?.let { bookings[it.int("booking_id")!!] = it }
            throw e
        }
        val estimate = costEstimation(r.s("perbaikan"))
        b.apply {
            addProperty("id", int("booking_id")); addProperty("rtb_pickup_type", r.s("pickup_type")); addProperty("service_category", r.s("service_category"))
            addProperty("rtb_tinggal_tanggal_ambil", r.s("tinggal_tanggal_ambil")); addProperty("rtb_tinggal_tanggal_ambil_format", r.s("tinggal_tanggal_ambil"))
            addProperty("rtb_perbaikan_lainnya", r.s("perbaikan_lainnya")); addProperty("rtb_service_advisor_id", advisor?.int("id"))
            addProperty("rtb_dealer_jadwal_start", r.s("dealer_jadwal_start")); addProperty("rtb_dealer_jadwal_end", r.s("dealer_jadwal_end"))
            addProperty("is_rating", false); addProperty("is_booked", r.i("is_booked") == 1)
            // A booking the customer books (is_booked 1, the estimate screen's "Book Now") earns a service voucher.
            add("voucher_code_pop_up", if (r.i("is_booked") != 1) null else s.seed.getAsJsonObject("rtb_voucher").deepCopy().also {
                it.addProperty("voucher_code", "RTB-%06d".format(int("booking_id")))
            })
            add("perbaikan", StubServer.arr(chosen.map { id -> jobs.first { it.str("id") == id }.deepCopy().apply { addProperty("isSelected", true) } }))
            add("service_advisor", advisor?.let { obj("id" to it.int("id"), "dealer_code" to it.str("dealer_code"), "registration_number" to it.str("registration_number"), "name" to it.str("name")) })
            add("cost_estimation", obj("id" to int("booking_id"), "booking_id" to int("booking_id"), "total_cost" to estimate.get("total").asLong,
                "created_at" to LocalDateTime.now().withNano(0).toString(), "updated_at" to LocalDateTime.now().withNano(0).toString(), "deleted_at" to null))
            add("accessories", StubServer.arr(accessories.map { obj("id" to it.int("id"), "car_accessory_id" to it.int("id"), "title" to it.str("title"), "code" to it.str("part_number"), "price" to it.int("price")) }))
        }
        return b
    }

    /** Sum of the jobs chosen (ids, comma separated): labour plus parts after discount. */
    private fun costEstimation(perbaikan: String?): JsonObject {
        val jobs = s.seed.getAsJsonObject("rtb").getAsJsonArray("jobs").map { it.asJsonObject }
        val chosen = StubServer.idList(perbaikan)
        val summaries = chosen.map { id ->
            val job = jobs.firstOrNull { it.str("id") == id } ?: bad("Jenis perbaikan tidak dikenal: $id")
            val parts = job.getAsJsonArray("parts").map { it.asJsonObject }.map { p ->
                val qty = p.get("part_quantity").asDouble
                val sub = (p.int("retail_price")!! * qty).toInt() - p.int("discount_amount")!!
                p.deepCopy().apply { addProperty("sub_total", sub) }
            }
            obj("jasa_service" to job.int("labour"), "jenis_service" to job.str("category"), "jenis_kegiatan" to job.str("kind_description"),
                "estimasi_waktu" to job.str("max_duration"), "kind_code" to job.str("kind_code"), "details" to parts)
        }
        val total = summaries.sumOf { it.get("jasa_service").asLong + it.getAsJsonArray("details").sumOf { p -> p.asJsonObject.get("sub_total").asLong } }
        return obj("total" to total, "summaries" to summaries)
    }

    private fun spk(number: String?): JsonObject =
        list(s, "spks").firstOrNull { it.str("spk_number").equals(number?.trim(), true) } ?: notFound("Nomor SPK tidak ditemukan")

    private fun spkSummary(spk: JsonObject) = spk.deepCopy().apply {
        remove("order"); remove("tracking_status")
        getAsJsonArray("details").flatMap { it.asJsonObject.getAsJsonObject("tracking_status").getAsJsonArray("history") }
            .map { it.asJsonObject }.forEach { h -> h.addProperty("pdi_file", h.str("pdi_file")?.replace(DOCS, "${s.baseUrl}docs/")) }
        if (str("spk_number") in spkDelivered) { addProperty("status_number", "6"); addProperty("status_description", "Diterima") }
    }

    private fun spkOrder(spk: JsonObject) = spk.getAsJsonObject("order").deepCopy().apply { addProperty("spk_number", spk.str("spk_number")) }
}
