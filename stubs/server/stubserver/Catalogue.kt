// Part of the backend stand-in (stubs/server): reference data read from seed.json, filtered,
// sorted, paged and computed as each request asks (dealers by place/type/hours/distance, feeds,
// FAQ, cars, spare parts, promos, coupons, manuals and their PDF files, menus, prayer times, credit simulation).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubserver.StubServer.Auth
import stubserver.StubServer.Companion.bad
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.notFound
import stubserver.StubServer.Companion.obj
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.page
import stubserver.StubServer.Companion.search
import stubserver.StubServer.Companion.str
import stubserver.StubServer.Req
import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

object Catalogue {

    fun list(s: StubServer, name: String): List<JsonObject> =
        (s.seed.get(name) as? JsonArray ?: error("seed.json has no list $name")).map { it.asJsonObject.deepCopy() }

    fun byId(s: StubServer, name: String, idField: String, id: String?): JsonObject =
        list(s, name).firstOrNull { it.str(idField) == id } ?: notFound()

    fun province(s: StubServer, id: Int) = list(s, "provinces").firstOrNull { it.int("id") == id }

    fun city(s: StubServer, id: Int) =
        list(s, "provinces").flatMap { p -> p.getAsJsonArray("cities").map { it.asJsonObject } }.firstOrNull { it.int("id") == id }

    /** Great-circle distance in km. */
    fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = Math.toRadians(1.0)
        val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    /** Seed addresses of the files the server serves: manuals', booklets', benefits' and documents' under <baseUrl>guide/, PDI/PKT under <baseUrl>ktb/. */
    private const val GUIDE = "https://guide.example/"
    private const val KTB = "https://ktb.example/"

    fun served(s: StubServer, url: String) = url.replace(GUIDE, "${s.baseUrl}guide/").replace(KTB, "${s.baseUrl}ktb/")

    fun hosted(s: StubServer, o: JsonObject) = o.apply { listOf("file_url", "file").forEach { k -> str(k)?.let { addProperty(k, served(s, it)) } } }

    /** A one-page PDF showing [title]. */
    fun pdf(title: String): ByteArray {
        val text = "BT /F1 24 Tf 72 760 Td (${title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    private fun strings(o: JsonObject, k: String): List<String> = o.getAsJsonArray(k)?.map { it.asString } ?: emptyList()

    private fun csv(v: String?) = v?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    private val dayIndex = listOf("senin", "selasa", "rabu", "kamis", "jumat", "sabtu", "minggu")

    /** Dealers as DealerModel.Data, filtered and, given a position, nearest first. */
    fun dealers(s: StubServer, r: Req): List<JsonObject> {
        val favorites = r.user?.favoriteDealers ?: emptySet<Int>()
        var items = search(list(s, "dealers"), r.q("q"))
        r.q("province_id")?.toIntOrNull()?.let { p -> items = items.filter { it.int("province_id") == p } }
        r.q("city_id")?.toIntOrNull()?.let { c -> items = items.filter { it.int("city_id") == c } }
        r.q("nickname")?.let { n -> items = items.filter { it.str("nickname").equals(n, true) } }
        csv(r.q("types")).takeIf { it.isNotEmpty() }?.let { t -> items = items.filter { it.str("dealer_id") in t } } // a car's test-drive dealers (dealer_test_drive)
        csv(r.q("unit")).takeIf { it.isNotEmpty() }?.let { u -> items = items.filter { d -> strings(d, "units").any { it in u } } }
        r.q("facility")?.let { f -> items = items.filter { d -> f in strings(d, "facilities") } }
        r.q("ramadan_dealer_type")?.let { t -> items = items.filter { d -> t in strings(d, "ramadan_types") } }
        r.q("service_id")?.let { id -> items = items.filter { d -> id in strings(d, "service_ids") } }
        // car ids start at 1: car_id 0 asks for no car
        r.q("car_id")?.takeIf { it != "0" }?.let { id -> items = items.filter { d -> id in strings(d, "car_ids") } }
        csv(r.q("operational_days")).takeIf { it.isNotEmpty() }?.let { days -> items = items.filter { d -> days.all { openOn(d, it, null) } } }
        r.q("operational_hour")?.let { h ->
            val days = csv(r.q("operational_days")).ifEmpty { dayIndex }
            items = items.filter { d -> days.any { openOn(d, it, h) } }
        }
        val lat = r.q("latitude")?.toDoubleOrNull()
        val lng = r.q("longitude")?.toDoubleOrNull()
        items.forEach { d ->
            d.addProperty("is_favorite", d.int("dealer_id") in favorites)
            if (lat != null && lng != null) {
                val km = distanceKm(lat, lng, d.str("latitude")!!.toDouble(), d.str("longitude")!!.toDouble())
                d.addProperty("distance", (km * 1000).roundToLong().toDouble()) // metres, as the dealer lists read it
            }
        }
        if (lat != null && lng != null) items = items.sortedBy { it.get("distance").asDouble }
        if (r.q("request_from") == "favorite") items = items.filter { it.get("is_favorite").asBoolean }
        return items
    }

    /** Whether the dealer works on day (Indonesian name) and, given hour "HH:mm", at that hour. */
    private fun openOn(d: JsonObject, day: String, hour: String?): Boolean {
        val slot = d.getAsJsonArray("service_work_hour").map { it.asJsonObject }.firstOrNull { it.str("day").equals(day, true) } ?: return false
        if (hour == null) return true
        val t = runCatching { LocalTime.parse(hour.padStart(5, '0')) }.getOrElse { bad("Jam tidak valid: $hour") }
        return !t.isBefore(LocalTime.parse(slot.str("start"))) && t.isBefore(LocalTime.parse(slot.str("end")))
    }

    private fun feed(s: StubServer, name: String, idField: String, r: Req): List<JsonObject> {
        val likes = r.user?.likes ?: emptySet<String>()
        return page(search(list(s, name), r.q("q")).sortedByDescending { it.str("start_date") ?: "" }, r).onEach {
            it.addProperty("liked", "$name/${it.str(idField)}" in likes)
        }
    }

    private fun feedList(type: String) = when (type) { "event" -> "events"; "promo" -> "promos"; "infographic" -> "infographics"; else -> type }

    fun register(s: StubServer) = with(s) {
        get("provinces") { ok(list(s, "provinces")) }
        get("dealer", Auth.OPTIONAL) { r -> ok(page(dealers(s, r), r)) }
        get("dealer/service") { ok(list(s, "dealer_services")) }
        get("dealer/{id}", Auth.OPTIONAL) { r ->
            ok(dealers(s, r).firstOrNull { it.str("dealer_id") == r.p("id") } ?: notFound("Dealer tidak ditemukan"))
        }
        get("ramadan18/dealer_type") { ok(list(s, "ramadan_dealer_types")) }
        post("user/favorite_dealer/add", Auth.REQUIRED) { r ->
            val d = list(s, "dealers").firstOrNull { it.int("dealer_id") == r.i("dealer_id") } ?: notFound("Dealer tidak ditemukan")
            r.me.favoriteDealers.add(d.int("dealer_id")!!)
            ok(d.apply { addProperty("is_favorite", true) }, "Dealer ditambahkan ke favorit")
        }
        post("user/favorite_dealer/remove", Auth.REQUIRED) { r ->
            val d = list(s, "dealers").firstOrNull { it.int("dealer_id") == r.i("dealer_id") } ?: notFound("Dealer tidak ditemukan")
            if (!r.me.favoriteDealers.remove(d.int("dealer_id")!!)) bad("Dealer bukan favorit")
            ok(d.apply { addProperty("is_favorite", false) }, "Dealer dihapus dari favorit")
        }

        // Cars: the list carries the summary fields of CarModel.Data, the detail all of CarDetailModel.Data.
        get("car") { r ->
            var cars = list(s, "cars")
            r.q("flag")?.let { f -> cars = cars.filter { f in strings(it, "flags") } }
            ok(page(cars, r).map { c ->
                obj(*listOf("brand_name", "car_id", "colors", "description", "photo", "special_promo", "varian", "version",
                    "dealer_test_drive", "can_test_drive", "disclaimer").map { it to c.get(it) }.toTypedArray())
            })
        }
        get("car/{id}") { r -> ok(carDetail(s, r.p("id").toInt())) }
        get("car/brosur/{car_id}", Auth.REQUIRED) { r ->
            val car = byId(s, "cars", "car_id", r.p("car_id"))
            StubServer.log("brochure of ${car.str("brand_name")} sent to ${r.me.f("email")}")
            ok(obj("url" to "${baseUrl}files/brochure-${r.p("car_id")}.pdf"), "Brosur telah dikirim ke email Anda")
        }

        // Feeds.
        get("event") { r -> ok(feed(s, "events", "event_id", r)) }
        get("event/{id}") { r -> ok(byId(s, "events", "event_id", r.p("id"))) }
        get("news") { r -> ok(feed(s, "news", "news_id", r)) }
        get("tips") { r -> ok(feed(s, "tips", "tips_id", r)) }
        get("videos") { r -> ok(page(search(list(s, "videos"), r.q("q")), r)) }
        get("promo", Auth.OPTIONAL) { r -> ok(feed(s, "promos", "promo_id", r)) }
        get("promo/{id}", Auth.OPTIONAL) { r -> ok(byId(s, "promos", "promo_id", r.p("id"))) }
        get("daily") { r -> ok(feed(s, "daily", "id", r)) }
        get("daily/twitter") { r -> ok(page(list(s, "traffic"), r)) }
        get("daily/search") { r ->
            val q = r.q("q") ?: bad("Kata kunci wajib diisi")
            val hits = listOf("news" to "news_id", "event" to "event_id", "tips" to "tips_id").flatMap { (type, idf) ->
                search(list(s, feedList(type)), q).map {
                    obj("category" to type, "created" to it.str("start_date"), "data_id" to it.int(idf),
                        "description" to it.str("description"), "image" to it.str("photo"), "title" to it.str("title"))
                }
            }
            ok(page(hits, r))
        }
        get("infographic", Auth.OPTIONAL) { r ->
            ok(list(s, "infographics").onEach { it.addProperty("likeStatus", if ("infographics/${it.str("id")}" in (r.user?.likes ?: emptySet<String>())) 1 else 0) })
        }
        get("infographic-like/{id}", Auth.REQUIRED) { r ->
            byId(s, "infographics", "id", r.p("id"))
            ok(toggle(r.me.likes, "infographics/${r.p("id")}"))
        }

        // FAQ.
        get("questions") { r -> ok(search(list(s, "questions"), r.q("q"))) }
        get("question/{id}", Auth.OPTIONAL) { r -> ok(byId(s, "questions", "question_id", r.p("id"))) }

        // Spare parts.
        get("spareparts/category") { ok(list(s, "sparepart_categories")) }
        get("spareparts/recommendation") { ok(list(s, "sparepart_recommendations")) }
        get("spareparts") { r ->
            var parts = search(list(s, "spareparts"), r.q("q"))
            // The app's "All" row of each filter is id 0: no filter.
            r.q("type")?.takeIf { it != "0" }?.let { t -> parts = parts.filter { it.str("type_id") == t || it.str("type").equals(t, true) } }
            r.q("filter_recommendation")?.takeIf { it != "0" }?.let { f ->
                parts = parts.filter { p -> p.getAsJsonArray("recommendations").any { it.asJsonObject.str("recommendation_id") == f } }
            }
            parts = when (r.q("sort_type")) {
                "price_asc", "asc", "lowest" -> parts.sortedBy { price(it) }
                "price_desc", "desc", "highest" -> parts.sortedByDescending { price(it) }
                "name" -> parts.sortedBy { it.str("title") }
                else -> parts
            }
            ok(page(parts, r))
        }

        // Promos and coupons.
        get("specialpromo") { r ->
            var promos = list(s, "specialpromos")
            // The promo list asks with type=default (its order): every promo.
            r.q("type")?.takeIf { it != "default" }?.let { t -> promos = promos.filter { it.str("type") == t } }
            val lat = r.q("latitude")?.toDoubleOrNull()
            val lng = r.q("longitude")?.toDoubleOrNull()
            if (lat != null && lng != null) promos = promos.sortedBy { distanceKm(lat, lng, it.str("latitude")!!.toDouble(), it.str("longitude")!!.toDouble()) }
            ok(promos)
        }
        get("specialpromo/{id}") { r -> ok(byId(s, "specialpromos", "promo_id", r.p("id"))) }
        get("coupon") { r ->
            val today = LocalDate.now().toString()
            var coupons = search(list(s, "coupons"), r.q("q")).filter { (it.str("end_at") ?: today) >= today }
            r.q("province_id")?.let { p -> coupons = coupons.filter { c -> c.getAsJsonArray("locations").let { l -> l.size() == 0 || l.any { it.asJsonObject.str("province_id") == p } } } }
            r.q("gender")?.let { g -> coupons = coupons.filter { c -> strings(c, "gender").let { it.isEmpty() || g in it } } }
            r.q("service_id")?.let { id -> coupons = coupons.filter { c -> c.str("service_id").let { it == null || it == id } } }
            ok(page(coupons, r))
        }
        get("coupon/{id}") { r -> ok(byId(s, "coupons", "id", r.p("id"))) }

        // Manuals.
        val manuals = { r: Req ->
            var m = list(s, "owner_manuals")
            r.q("vin")?.let { vin -> s.userData!!.registryVin(vin)?.let { v -> m = m.filter { it.str("model") == v.str("model") && it.int("year") == v.int("production_year") } } }
            r.q("year")?.let { y -> m = m.filter { it.str("year") == y } }
            r.q("model")?.let { md -> m = m.filter { it.str("model").equals(md, true) } }
            m
        }
        get("owner-manual") { r -> ok(manuals(r).map { hosted(s, it) }) }
        get("v2/owner-manual") { r -> ok(manuals(r).map { hosted(s, it) }) }
        get("owner-manual/filter-value") {
            ok(list(s, "owner_manuals").groupBy { it.str("model")!! }.map { (model, l) -> obj("model" to model, "year" to l.mapNotNull { it.int("year") }.distinct().sorted()) })
        }
        get("service-booklet") { r ->
            var b = list(s, "service_booklets")
            r.q("model")?.let { md -> b = b.filter { it.str("model").equals(md, true) } }
            r.q("year")?.let { y -> b = b.filter { y in strings(it, "year") } }
            ok(b.map { hosted(s, it) })
        }
        // The manuals' and booklets' PDF files, served here under the path of their seed address.
        get("guide/{kind}/{name}") { r ->
            val url = "$GUIDE${r.p("kind")}/${r.p("name")}"
            val doc = (list(s, "owner_manuals") + list(s, "service_booklets") + list(s, "after_sales") + list(s, "digital_documents"))
                .firstOrNull { it.str("file_url") == url || it.str("file") == url } ?: notFound("File tidak ditemukan")
            StubServer.Resp(200, JsonObject(), pdf(doc.str("title") ?: "Buku servis ${doc.str("model")}"))
        }
        get("ktb/{kind}/{name}") { r ->
            val url = "$KTB${r.p("kind")}/${r.p("name")}"
            val reg = list(s, "vin_registry").firstOrNull { it.str("pdi_file") == url || it.str("pkt_file") == url } ?: notFound("File tidak ditemukan")
            StubServer.Resp(200, JsonObject(), pdf("Dokumen ${if (reg.str("pdi_file") == url) "PDI" else "PKT"} ${reg.str("vin")}"))
        }

        // Home.
        get("menu", Auth.OPTIONAL) { r -> ok(menu(s, r.user)) }
        post("menu/add-favorite", Auth.REQUIRED) { r -> ok(setFavorites(s, r, true)) }
        post("menu/remove-favorite", Auth.REQUIRED) { r -> ok(setFavorites(s, r, false)) }
        get("get-thematic-ui", Auth.OPTIONAL) { ok(s.seed.get("thematic")) }
        get("popuppromo") { ok(s.seed.get("popup_promo")) }
        get("welcome-note", Auth.OPTIONAL) { r -> ok(list(s, "welcome_notes").filter { n -> r.q("type").let { it == null || n.str("Type") == it || n.str("type") == it } }) }
        get("slider-information", Auth.OPTIONAL) { r -> ok(list(s, "sliders").filter { n -> r.q("type").let { it == null || n.str("Type") == it } }.sortedBy { it.int("Page") }) }
        get("mini-loyalty/home-banner", Auth.REQUIRED) { ok(s.seed.get("mini_loyalty")) }
        get("is-ccs", Auth.REQUIRED) { r -> ok(s.seed.getAsJsonObject("ccs").deepCopy().apply { addProperty("is_ccs", s.userData!!.vehiclesOf(r.me).isNotEmpty()) }) }
        post("check_version_app") { r ->
            val min = s.seed.getAsJsonObject("app_version").str("minimum")!!
            val current = r.s("app_version") ?: bad("app_version wajib diisi")
            val update = compareVersions(current, min) < 0
            // The app asks for an update when the alert code is 203.
            StubServer.Resp(200, StubServer.envelope(false, obj("force_update" to update, "minimum" to min), if (update) 203 else 200,
                if (update) "Versi baru tersedia, silakan perbarui aplikasi" else "Versi terbaru"))
        }
        get("elife/generate-token", Auth.REQUIRED) { ok(obj("token" to UUID.randomUUID().toString())) }
        get("bettermode/service") { r -> ok(obj("irameUrl" to "${baseUrl}community?token=${UUID.randomUUID()}&uri=${r.q("uri") ?: ""}")) }
        get("bettermode/service/posts") { ok(obj("posts" to list(s, "community_posts"))) }
        get("cancel-reason") { r -> ok(list(s, "cancel_reasons").filter { c -> r.q("type").let { it == null || c.str("type")!!.replace("-", "") == it.replace("-", "") } }) }
        get("realtime-booking/disclaimer") { ok(obj("disclaimer" to s.seed.str("rtb_disclaimer"))) }

        // Ramadan: times of the seed are for Jakarta (106.85 E); 4 minutes per degree of longitude.
        get("ramadan18/salat") { r ->
            val date = r.q("date") ?: LocalDate.now().toString()
            val lng = r.q("longitude")?.toDoubleOrNull() ?: 106.85
            val shift = ((106.85 - lng) * 4).roundToLong()
            val base = s.seed.getAsJsonObject("salat")
            ok(obj("date" to date, *listOf("imsak", "subuh", "dhuhur", "ashar", "magrib", "isya").map {
                it to LocalTime.parse(base.str(it)).plusMinutes(shift).toString()
            }.toTypedArray()))
        }
        get("ramadan18/tips") { val tips = list(s, "ramadan_tips"); ok(tips[LocalDate.now().dayOfMonth % tips.size]) }

        CreditSimulation.register(s)
    }

    private fun price(p: JsonObject) = p.str("current_price")!!.filter { it.isDigit() }.toLong()

    fun toggle(set: MutableSet<String>, key: String): Boolean = if (set.remove(key)) false else { set.add(key); true }

    fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    fun carDetail(s: StubServer, id: Int): JsonObject = byId(s, "cars", "car_id", id.toString()).apply {
        remove("flags")
        add("warranty_reminder_pop_up", null)
    }

    /** MenuModel: default (the user's favourites when set), new and more (the categories the app reads: favorite, new, other-service). */
    private fun menu(s: StubServer, u: Accounts.User?): JsonObject {
        val all = list(s, "menus")
        val favorites = u?.favoriteMenus
        val default = if (favorites != null) favorites.mapNotNull { id -> all.firstOrNull { it.str("id") == id } } else all.filter { it.get("default")?.asBoolean == true }
        val new = all.filter { it.get("is_new")?.asBoolean == true }
        val more = listOf("favorite" to "Favorit" to default, "new" to "Baru" to new,
            "other-service" to "Layanan Lainnya" to all.filter { m -> default.none { it.str("id") == m.str("id") } })
        return obj(
            "default" to default,
            "new" to new,
            "more" to more.mapIndexed { i, (category, items) ->
                obj("category_id" to i + 1, "category_code" to category.first, "category_name" to category.second, "menu" to items)
            },
        )
    }

    private fun setFavorites(s: StubServer, r: Req, add: Boolean): JsonObject {
        val ids = csv(r.s("id"))
        if (ids.isEmpty()) bad("Menu wajib dipilih")
        val known = list(s, "menus").map { it.str("id")!! }
        ids.firstOrNull { it !in known }?.let { notFound("Menu $it tidak ditemukan") }
        val current = r.me.favoriteMenus ?: list(s, "menus").filter { it.get("default")?.asBoolean == true }.map { it.str("id")!! }
        // add-favorite carries the whole ordered selection; remove-favorite the ids to drop.
        r.me.favoriteMenus = if (add) ids.distinct() else current - ids.toSet()
        return menu(s, r.me)
    }
}
