/*
 * Gives the vehicle detail screen and its tabs extension functions and properties that forward to
 * members of the models, view model, analytics and router under the names those screens call, so
 * each helper simply returns or calls its target. Both download entry points build a "model year"
 * title and go through downloadDocument, which queues a DownloadManager request that saves a PDF
 * in public Downloads under the mitsubishi folder. Intent helpers build intents through
 * AnkoInternals, and InsuranceDetailAdapter turns a benefit type's details into "name: values"
 * rows. The helpers share no state and need no call order.
 */
package unnamed

import android.app.Activity
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.InsuranceBenefitModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclePackageModel
import org.jetbrains.anko.AnkoInternals

/* The vehicle detail screen and its tabs: the calls they make under their own names. */

/* The detail's fields read in getter form. */
fun VehicleDetailModel.Data.getBrand_name() = brand_name
fun VehicleDetailModel.Data.getVarian_type() = varian_type
fun VehicleDetailModel.Data.getPlate_number() = plate_number
fun VehicleDetailModel.Data.getColor_name() = color_name
fun VehicleDetailModel.Data.getColor_code() = color_code
fun VehicleDetailModel.Data.getVin() = vin
fun VehicleDetailModel.Data.getProduction_year() = production_year
fun VehicleDetailModel.Data.getWarranty_status() = warranty_status
fun VehicleDetailModel.Data.getWarranty_start_date_format() = warranty_start_date_format
fun VehicleDetailModel.Data.getWarranty_end_date_format() = warranty_end_date_format
fun VehicleDetailModel.Data.getWarranty_salesman_name() = warranty_salesman_name
fun VehicleDetailModel.Data.getId() = id
fun VehicleDetailModel.Data.getBooklet_url() = booklet_url
fun VehicleDetailModel.Data.getVehicle_chassis() = vehicle_chassis
fun VehicleDetailModel.Data.getStnk_expiry_date() = stnk_expiry_date
fun VehicleDetailModel.Data.getShare_vin() = share_vin
fun VehicleDetailModel.DataShareVin.getMembers() = members
fun VehicleDetailModel.DataShareVin.getOwner_name() = owner_name
fun InsuranceBenefitModel.Data.getStart_date() = start_date
fun InsuranceBenefitModel.Data.getEnd_date() = end_date
fun InsuranceBenefitModel.Data.getActive_status() = active_status
fun InsuranceBenefitModel.Data.getBenefit() = benefit
fun InsuranceBenefitModel.BenefitModel.getName() = name

/** A value as shown: "-" when there is none. */
object TextFormatter {
    /**
     * isNullOrEmpty treats null and "" alike, so both give "-", while a blank " " is returned
     * unchanged; in the else branch value is smart-cast to non-null.
     */
    fun valueOrDash(value: String?): String = if (value.isNullOrEmpty()) "-" else value
}

fun formatValue(value: String?): String = TextFormatter.valueOrDash(value)

/* The detail tabs' fragment tags. */
fun SmartPackageFragment.Companion.tag(): String = TAG
fun VehicleInsuranceFragment.Companion.tag(): String = TAG
fun VehicleServiceHistoryFragment.Companion.tag(): String = TAG

/* The dialogs' factories under the name the detail screen reads them by. */
val DeleteVinDialog.Factory.factory: DeleteVinDialog.Factory get() = this
val DetailPopUpDialog.Factory.factory: DetailPopUpDialog.Factory get() = this

/* Analytics events of the detail tabs. */
fun Fragment.sendMoengageEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = setMoengageLogEvent(eventName, attributes)
/**
 * sendMoengageEvent and trackMoengageEvent pass the same arguments to setMoengageLogEvent, so
 * either name logs the same event, and a null attributes block is passed along as null.
 */
fun Fragment.trackMoengageEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = setMoengageLogEvent(eventName, attributes)
/**
 * Both Td names forward to setTdLogEvent in the same way, so a screen event and a click event are
 * logged identically.
 */
fun Fragment.sendTdEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = setTdLogEvent(eventName, attributes)
fun Fragment.trackTdScreen(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = setTdLogEvent(eventName, attributes)

/* The web screen's argument keys. */
val AppConfig.Companion.TOOLBAR_TITLE_KEY: String get() = keys.toolbarTitleKey
val AppConfig.Companion.LINK_KEY: String get() = keys.linkKey

/** A click handler that ignores repeated taps. */
fun View.onThrottleClick(action: (View?) -> Unit) = setOnClickListener(object : SafeClickListener() {
    // The override only passes the tapped view on to action; which repeated taps are dropped is
    // decided inside SafeClickListener.
    override fun onThrottledClick(v: View?) = action(v)
})

fun TextView.setEndDrawableWithDefaults(drawableIcon: Int) = setEndDrawable(drawableIcon)

/* The vehicle view model's data under the names the detail screens use. */
fun VehicleViewModel.getVehiclePackageInfo(): LiveData<Resource<VehiclePackageModel.Data>> = packageInfo
fun VehicleViewModel.sendVehicleToEmail(type: String) = smartPackageSendToEmail(type)
fun VehicleViewModel.loadAfterSalesPopup(vin: String) = getAfterSalesPopup(vin)
val VehicleViewModel.emailResult: LiveData<Resource<String>> get() = sendEmail
@Suppress("UNCHECKED_CAST")
val VehicleViewModel.shareVinMember: LiveData<Resource<ShareVinMemberModel.Data>> get() = shareVinMembers as LiveData<Resource<ShareVinMemberModel.Data>>
/** True when a load failed (the service tabs log a failed view then). */
val VehicleViewModel.refresh: LiveData<Boolean> get() = failureEventData
/**
 * A failed booklet load exposes its error text as data.
 */
val VehicleViewModel.ServiceBookletState.Error.data: String get() = error

/** A certificate or document saved by the download manager under [fileName] in Downloads/mitsubishi. */
fun NavigationRouter.downloadCertificate(context: Context, url: String, carModel: String, productionYear: Int, fileName: String) =
    downloadDocument(context, url, "$carModel $productionYear", fileName)

/**
 * Same body as downloadCertificate: carModel "ABC" with productionYear 2021 gives the title "ABC
 * 2021".
 */
fun NavigationRouter.downloadFile(context: Context, url: String, carModel: String, productionYear: Int, fileName: String) =
    downloadDocument(context, url, "$carModel $productionYear", fileName)

private fun downloadDocument(context: Context, url: String, title: String, fileName: String) {
    val request = DownloadManager.Request(Uri.parse(url))
    request.setTitle(title)
    // The system notification stays visible during the download and after it completes.
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    // ".pdf" is always appended, so fileName "manual" is saved as mitsubishi/manual.pdf, and a
    // name that already ends in ".pdf" becomes "manual.pdf.pdf".
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/mitsubishi/$fileName.pdf")
    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
}

/**
 * Reified T lets T::class.java name the target class, and each pair is put into the intent as an
 * extra by AnkoInternals.createIntent.
 */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))

/**
 * Only assignment works: reading the property throws UnsupportedOperationException, and setting it
 * forwards to setProgressStyle.
 */
var ProgressDialog.progressStyle: Int
    get() = throw UnsupportedOperationException("write-only property")
    set(v) = setProgressStyle(v)

/** A result event of the screen's view model shown to the user. */
fun BaseActivity.renderState(event: ResultEvent) = showMessage(event)

/** The rows of one insurance benefit type: each detail's name and value. */
class InsuranceDetailAdapter(private val items: List<InsuranceBenefitModel.DetailsTypeBenefit>?) :
    RecyclerView.Adapter<InsuranceDetailAdapter.DetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DetailViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vendor, parent, false))

    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        // A null list binds nothing, although getItemCount already reports 0 then, so no rows are
        // bound.
        val item = items?.get(position) ?: return
        // orEmpty turns a null name or values into "", so name "Towing" with values "24h" shows
        // "Towing: 24h", and two nulls show ": ".
        holder.itemView.findViewById<TextView>(R.id.vendor_name).text = "${item.name.orEmpty()}: ${item.values.orEmpty()}"
    }

    // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
    override fun getItemCount(): Int = items?.size ?: 0

    class DetailViewHolder(view: View) : RecyclerView.ViewHolder(view)
}

/** The vehicle's infographics (the infographic screen's list). */
suspend fun VehicleViewModel.fetchInfographic(vehicleId: Int) = getInfographic(vehicleId)

/**
 * The spread operator passes params on as the same vararg, so toIntent builds exactly what
 * intentFor builds.
 */
inline fun <reified T : Any> Context.toIntent(vararg params: Pair<String, Any?>): Intent = intentFor<T>(*params)
