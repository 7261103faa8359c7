package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDigitalDocumentModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import org.jetbrains.anko.AnkoInternals
import org.jetbrains.anko.custom.ankoView
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext

/* The older vehicle screens (the BackUp container with its list, the BackUp detail with its data and service-history
 * tabs, the vehicle tutorial): the calls they make under their own names. */

/* The vehicle view model, as the older screens call it. */

/** The user's vehicles: the list, and the empty state while there are none ([MyVehicleListSuccessHandler]). */
suspend fun VehicleViewModel.loadVehicle() {
    showLoading()
    runWithToken { token ->
        GlobalContext.get().get<GetVehicleRepository>().fetchVehicles(token).handleResult(MyVehicleListSuccessHandler(this)) { msg, _ ->
            failureEvent.postValue(true)
            if (msg.isNotEmpty()) errorEvent.postValue(ResultEvent.ErrorResource(msg))
        }
    }
    hideLoading()
}

/** The list's progress bar follows the loading state. */
fun VehicleViewModel.progress(): LiveData<Boolean> = loadingStateData

/** True when a load failed (the list logs a failed view then). */
fun VehicleViewModel.isLoading(): LiveData<Boolean> = failureEventData

/** One vehicle's detail, then its service history ([VehicleDetailCallback], [VehicleDetailErrorCallback]). */
suspend fun VehicleViewModel.fetchDetailVehicle(vehicleId: Int) {
    showLoading()
    runWithToken { token ->
        repository.getDetailVehicleRevamp2(token, vehicleId)
            .handleResult(VehicleDetailCallback(this, vehicleId), VehicleDetailErrorCallback(this))
    }
}

/** The service history of the vehicle with this VIN ([VehicleHistoryErrorCallback] on failure). */
suspend fun VehicleViewModel.invokeVehicleHistory(vin: String) {
    runWithToken { token ->
        repository.getVehicleHistory2(token, vin).handleResult({
            vehicleHistoryMutable.postValue(it)
            hideLoading()
        }, VehicleHistoryErrorCallback(this))
    }
}

/** The refresh menu item: the dealer's service records, then the detail again. */
suspend fun VehicleViewModel.refreshServiceDetailAsync(vehicleId: Int) = refreshServiceDetail(vehicleId)

/** The service booklet of a model year, model and VIN. */
fun VehicleViewModel.loadServiceBooklet(year: Int, model: String, vin: String) = getServiceBooklet(year, model, vin)

/** True when a load failed (the service-history tab logs a failed view then). */
val VehicleViewModel.refreshFlag: LiveData<Boolean> get() = failureEventData

fun VehicleViewModel.sendDownloadAudioManualToEmail(postBody: OwnerManual.DigitalDocumentPost) =
    sendDownloadAudioManualToEmailV2(postBody)

val PdiPktViewModel.errorState: LiveData<ResultEvent> get() = errorEventData

/* Fragments. */

/** Koin's view model of the class the property names, from the owner given. */
inline fun <reified T : ViewModel> Fragment.lazyViewModel(noinline owner: () -> ViewModelOwner): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { getViewModel(null, null, owner, T::class, null) }

fun ViewModelOwner.Companion.create(storeOwner: ViewModelStoreOwner, stateRegistry: SavedStateRegistryOwner? = null) =
    from(storeOwner, stateRegistry)

fun Fragment.trackScreenComponent(pageName: String) = trackFragmentView(pageName)

fun Fragment.logTdEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = setTdLogEvent(eventName, attributes)

fun Fragment.handleErrorResult(event: ResultEvent) = (this as? DialogFragmentType)?.onMessage(event)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))

fun View.toHidden() = hide()

fun View.toVisible() = show()

fun VehicleHistoryTutorialFragment.Companion.newInstance() = create()

fun LayoutFragment.Companion.newInstance() = create()

/** The tutorial overlay: its target, its steps and the tag it reports, in the order [DialogTutorial.newInstance] takes them. */
fun DialogTutorial.Companion.newInstance(
    content: Fragment?,
    target: View,
    steps: Array<String>,
    type: String,
    enableAnimation: Boolean,
    people: Boolean,
    random: Boolean,
    forceClick: Boolean,
    firstTime: Boolean
) = newInstance(content, target, steps, type, enableAnimation, people, random, forceClick, firstTime)

/* Activities. */

fun BaseActivity.logTdEvent(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = setTdLogEvent(eventName, attributes)

fun BaseActivity.logMoengage(eventName: String, attributes: (EventAttributes.() -> Unit)? = null) = setMoengageLogEvent(eventName, attributes)

val CachePrefs.user_id: String get() = getUserId()

fun TabPagerAdapter.setPageProvider(pageFactory: (Int) -> Pair<Fragment, CharSequence?>) = setPageFactory(pageFactory)

/** A route of the app's navigator, e.g. the home screen's welcome note after registration. */
fun NavigationRouter.navigate(context: Context, page: String, finishCurrent: Boolean) = navigateTo(context, page, finishCurrent)

/** Opens a digital document in the PDF viewer, under the vehicle's model and year. */
fun NavigationRouter.openDocument(context: Context, url: String, carModel: String, productionYear: Int, fileName: String) =
    openPdf(context, url, carModel, productionYear, fileName)

/* Adapters. */

fun VehicleDocumentAdapter.setViewListener(listener: (VehicleDigitalDocumentModel.Data) -> Unit) = setOnViewClickListener(listener)

fun VehicleDocumentAdapter.setDownloadListener(listener: (VehicleDigitalDocumentModel.Data) -> Unit) = setOnDownloadClickListener(listener)

fun VehicleHistoryAdapter.setItems(items: List<VehicleHistoryModel.Data>) = replaceItems(items)

/** Glide's default request options. */
fun RequestOptions.defaults(): RequestOptions = this

/* The BackUp container's code-built toolbar (Anko's DSL under the names it uses). */

typealias RootView = LinkedCoordinatorLayout

inline fun ViewManager.appBarView(theme: Int = 0, init: AppBarView.() -> Unit = {}): AppBarView = appBarLayout(theme, init)

inline fun ViewManager.contextToolbar(theme: Int = 0, init: ContextToolbar.() -> Unit = {}): ContextToolbar = toolbar(theme, init)

inline fun ContextToolbar.customLinearLayout(init: ToolbarRowLayout.() -> Unit = {}): ToolbarRowLayout = ankoView(::ToolbarRowLayout, 0, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView(::ImageView, 0, init)

/** A linear layout whose children take linear layout params. */
open class ToolbarRowLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("write-only property")
    set(v) = setImageResource(v)

fun TextView.textStyleSecondary() = applySecondaryTextStyle()
