// Part of the backend stand-in (stubs/server): the credit-simulation catalogue from seed.json
// ("credit"), trade-in price prediction and instalment tables computed from price, down payment
// and tenor.
package stubserver

import com.google.gson.JsonObject
import stubserver.StubServer.Auth
import stubserver.StubServer.Companion.bad
import stubserver.StubServer.Companion.int
import stubserver.StubServer.Companion.log
import stubserver.StubServer.Companion.notFound
import stubserver.StubServer.Companion.obj
import stubserver.StubServer.Companion.ok
import stubserver.StubServer.Companion.search
import stubserver.StubServer.Companion.str
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.roundToLong

object CreditSimulation {

    private val ids = AtomicInteger(500)
    private val predictions = ConcurrentHashMap<Int, Double>()
    private val inquiries = ConcurrentHashMap<Int, Int>()

    private fun credit(s: StubServer) = s.seed.getAsJsonObject("credit")
    private fun list(s: StubServer, name: String) = credit(s).getAsJsonArray(name).map { it.asJsonObject.deepCopy() }

    private fun mrpModels(s: StubServer, brand: String?) =
        list(s, "mrp").filter { b -> brand == null || b.str("BrandName").equals(brand, true) || b.str("BrandId") == brand }
            .flatMap { b -> b.getAsJsonArray("models").map { it.asJsonObject } }

    private fun mrpModel(s: StubServer, brand: String?, model: String?) =
        mrpModels(s, brand).firstOrNull { it.str("ModelName").equals(model, true) || it.str("ModelId") == model } ?: notFound("Model tidak ditemukan")

    private fun units(s: StubServer, model: String?) = list(s, "models").firstOrNull { it.str("name").equals(model, true) || it.str("id") == model }
        ?: notFound("Model tidak ditemukan")

    fun register(s: StubServer) = with(s) {
        get("credit-simulation/catalog/brands") { r ->
            val brands = search(list(s, "brands"), r.q("keyword"))
            ok(brands.take(r.q("limit")?.toIntOrNull() ?: brands.size))
        }
        get("credit-simulation/catalog/models/find") { r ->
            // The catalogue sells one make: a brand it does not list means that make.
            val brand = list(s, "brands").firstOrNull { b -> b.str("name").equals(r.q("brand"), true) || b.str("id") == r.q("brand") }
            ok(list(s, "models").filter { m -> brand == null || m.str("brand_id") == brand.str("id") }
                .onEach { it.remove("units"); it.remove("colors"); it.remove("accessories") })
        }
        get("credit-simulation/catalog/units/find") { r ->
            val m = units(s, r.q("model"))
            val prices = m.getAsJsonArray("units").map { it.asJsonObject.int("price")!! }
            ok(obj("car_id" to m.int("car_id"), "min_price" to prices.minOrNull(), "max_price" to prices.maxOrNull(),
                "units" to m.getAsJsonArray("units"), "colors" to m.getAsJsonArray("colors")))
        }
        get("credit-simulation/catalog/colors") { r ->
            val colors = r.q("model")?.let { units(s, it).getAsJsonArray("colors").map { c -> c.asJsonObject } }
                ?: list(s, "models").flatMap { m -> m.getAsJsonArray("colors").map { it.asJsonObject } }.distinctBy { it.str("title") }
            ok(colors.take(r.q("limit")?.toIntOrNull() ?: colors.size))
        }
        get("credit-simulation/catalog/accessories/find") { r ->
            val m = units(s, r.q("model"))
            ok(obj("car_id" to m.int("car_id"), "accessories" to m.getAsJsonArray("accessories").map { a -> a.asJsonObject.apply { addProperty("isSelected", false) } }))
        }
        get("credit-simulation/catalog/mrp-regions") { ok(list(s, "regions").map { obj("ProvinceId" to it.str("ProvinceId"), "ProvinceName" to it.str("ProvinceName")) }) }
        get("credit-simulation/catalog/mrp-cities") { r ->
            ok(list(s, "regions").firstOrNull { it.str("ProvinceId") == r.q("province") || it.str("ProvinceName").equals(r.q("province"), true) }
                ?.apply { addProperty("ProvinceId", int("ProvinceId")) } ?: notFound("Provinsi tidak ditemukan"))
        }
        get("credit-simulation/catalog/mrp-brands") { ok(list(s, "mrp").map { obj("BrandId" to it.int("BrandId"), "BrandName" to it.str("BrandName")) }) }
        get("credit-simulation/catalog/mrp-models") { r -> ok(mrpModels(s, r.q("brand")).map { obj("ModelId" to it.int("ModelId"), "ModelName" to it.str("ModelName")) }) }
        get("credit-simulation/catalog/mrp-variants") { r ->
            ok(mrpModel(s, r.q("brand"), r.q("model")).getAsJsonArray("variants").map { v -> v.asJsonObject.let { obj("id" to it.int("id"), "name" to it.str("name")) } })
        }
        get("credit-simulation/catalog/mrp-years") { r ->
            val m = mrpModel(s, r.q("brand"), r.q("model"))
            ok(m.getAsJsonArray("years").map { obj("year" to it.asInt) })
        }
        get("credit-simulation/catalog/mrp-colors") { r ->
            ok(mrpModel(s, r.q("brand"), r.q("model")).getAsJsonArray("colors").map { obj("color" to it.asString) })
        }
        // Trade-in: new price of the variant, less 12% a year of age and 1% per 10,000 km.
        post("credit-simulation/price-prediction", Auth.REQUIRED) { r ->
            val m = mrpModel(s, r.s("brand"), r.s("model"))
            val variant = m.getAsJsonArray("variants").map { it.asJsonObject }
                .firstOrNull { it.str("name").equals(r.s("variant"), true) || it.str("id") == r.s("variant") } ?: notFound("Varian tidak ditemukan")
            val year = r.i("year") ?: bad("Tahun wajib diisi")
            val age = (LocalDate.now().year - year).coerceAtLeast(0)
            val km = (r.i("distance") ?: 0).coerceAtLeast(0)
            val price = variant.get("new_price").asDouble * 0.88.pow(age) * (1 - (km / 10_000) * 0.01).coerceAtLeast(0.3)
            val id = ids.incrementAndGet()
            predictions[id] = price
            ok(obj("prediction_id" to id, "data" to obj("PredictionPrice" to round(price), "AveragePrice" to round(price * 0.98),
                "MedianPrice" to round(price * 0.99), "MaxPrice" to round(price * 1.07), "MinPrice" to round(price * 0.9))))
        }
        post("credit-simulation/inquiry", Auth.REQUIRED) { r -> ok(inquiry(s, r)) }
        post("credit-simulation/inquiry/email", Auth.REQUIRED) { r ->
            r.i("history_id")?.let { inquiries[it] } ?: notFound("Simulasi tidak ditemukan")
            if (r.me.f("email").isEmpty()) bad("Email belum diisi di profil")
            log("credit simulation ${r.i("history_id")} sent to ${r.me.f("email")}")
            ok(null, "Hasil simulasi telah dikirim ke email Anda")
        }
        post("credit-simulation/inquiry/whatsapp", Auth.REQUIRED) { r ->
            r.i("history_id")?.let { inquiries[it] } ?: notFound("Simulasi tidak ditemukan")
            if (r.me.f("phone").isEmpty()) bad("Nomor telepon belum diisi di profil")
            log("credit simulation ${r.i("history_id")} sent to WhatsApp ${r.me.f("phone")}")
            ok(null, "Hasil simulasi telah dikirim ke WhatsApp Anda")
        }
    }

    private fun round(v: Double) = (v / 100_000).roundToLong() * 100_000.0

    /**
     * Instalments for every tenor of the seed: on-the-road price = unit price + accessories +
     * caroserie; down payment = simulation_value (a percentage up to 100, else an amount), of which
     * a trade-in prediction, when one is given, is a part; the loan is the rest; flat interest per tenor.
     */
    private fun inquiry(s: StubServer, r: StubServer.Req): JsonObject {
        val carId = r.i("car_id") ?: bad("car_id wajib diisi")
        val model = list(s, "models").firstOrNull { it.int("car_id") == carId } ?: notFound("Mobil tidak ditemukan")
        val unitPrice = r.i("unit_price")?.takeIf { it > 0 } ?: bad("Harga unit wajib diisi")
        val accessoryIds = StubServer.idList(r.s("accessories"))
        val accessories = model.getAsJsonArray("accessories").map { it.asJsonObject }.filter { it.str("id") in accessoryIds }
        val otr = unitPrice.toDouble() + accessories.sumOf { it.int("price")!! } + (r.i("caroserie") ?: 0)
        val value = (r.i("simulation_value") ?: 20).toDouble()
        // A trade-in is handed over as part of the down payment (the app sets the percentage from its price).
        r.i("prediction_id")?.let { predictions[it] ?: notFound("Prediksi harga tidak ditemukan") }
        val dp = if (value <= 100) otr * value / 100 else value
        if (dp >= otr) bad("Uang muka melebihi harga kendaraan")
        val tenors = list(s, "tenors").map { t ->
            val months = t.int("tenor")!!
            val rate = t.get("rate").asFloat
            val loan = otr - dp
            val installment = (loan + loan * rate / 100 * months / 12) / months
            obj("DownPayment" to dp, "DownPaymentPercentage" to (dp * 100 / otr).toFloat(), "TotalLoan" to loan,
                "InstallmentAmount" to installment, "InstallmentPeriod" to months.toDouble(), "Tenor" to months,
                "TotalRoundedInstallment" to ceil(installment / 1000) * 1000, "TotalRoundedDownPayment" to ceil(dp / 1000) * 1000,
                "InterestRate" to rate)
        }
        val id = ids.incrementAndGet()
        inquiries[id] = carId
        val car = Catalogue.carDetail(s, carId)
        val now = LocalDateTime.now().toString()
        return obj(
            "history_id" to id,
            "selected_tenor" to (r.i("tenor_in_months") ?: tenors.first().int("Tenor")),
            "data" to tenors,
            "accessories" to accessories.map {
                obj("id" to it.int("id"), "car_id" to carId, "accessory_photo" to it.str("photo"), "accessory_title" to it.str("title"),
                    "accessory_part_number" to it.str("part_number"), "accessory_price" to it.int("price"), "deleted_at" to null,
                    "created_at" to now, "updated_at" to now, "accessory_description" to it.str("title"))
            },
            "car" to obj("id" to carId, "brand_name" to car.str("brand_name"), "description" to car.str("description"), "photo" to car.str("photo"),
                "created_at" to now, "updated_at" to now, "car_order" to carId, "manual_file" to null, "booklet_file" to "", "special_promo" to 0,
                "version" to car.str("version"), "deleted_at" to null, "flag" to "", "available_book_day" to 7, "all_car_order" to carId,
                "is_active" to 1, "detail_url" to null),
            "disclaimer_text" to credit(s).str("disclaimer"),
        )
    }
}
