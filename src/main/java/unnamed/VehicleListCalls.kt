package unnamed

import android.content.Context
import android.content.res.Resources
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerActivity
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/* The vehicle container, its list and its sort/filter dialogs: the calls they make under their own names. */

/** The vehicle list with its sort, search and filters: [VehicleViewModel.getVehicle2] under the name the list calls. */
suspend fun VehicleViewModel.loadVehicleWithParams(
    vehicleName: String,
    vehicleVin: String,
    vehicleType: String,
    limit: Int,
    currentPage: Int,
    carId: Int?,
    brandId: Int?,
    inspectionId: Int?,
    ownerId: Int?
) = getVehicle2(vehicleName, vehicleVin, vehicleType, limit, currentPage, carId, brandId, inspectionId, ownerId)

/** The sort field, sort order and search text of the last load. */
val VehicleViewModel.loadVehicleName: String get() = vehicleName
val VehicleViewModel.loadVehicleVIN: String get() = vehicleVin
val VehicleViewModel.loadVehicleMitsId: String get() = vehicleType

/* The list's paging and filter state, read and set in getter/setter form. */
fun VehicleViewModel.setCurrentPage(page: Int) { currentPage = page }
fun VehicleViewModel.getCurrentPage(): Int = currentPage
fun VehicleViewModel.getVehicleType(): String = vehicleType
fun VehicleViewModel.getCarId(): Int? = carId
fun VehicleViewModel.getBrandId(): Int? = brandId
fun VehicleViewModel.getInspectionId(): Int? = inspectionId
fun VehicleViewModel.getOwnerId(): Int? = ownerId
fun VehicleViewModel.getSelectedPosition(): Int = selectedPosition
fun VehicleViewModel.setSelectedPosition(position: Int) { selectedPosition = position }

/** The filter dialog's choices (models, colours, years, warranty). */
fun VehicleViewModel.refresh() = getFilterDialog()

/** Koin's getViewModel in the positional form the list calls it (qualifier, state, owner, class, parameters). */
fun <T : ViewModel> Fragment.resolveViewModel(
    qualifier: Qualifier?,
    state: (() -> android.os.Bundle)?,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: (() -> DefinitionParameters)?
): T = getViewModel(qualifier, state, owner, clazz, parameters)

/** The list's paging listener: one more page once the list is scrolled to its end. */
typealias EndlessScrollWrapper = EndlessScrollListener

/** The app's debug log under the name the sort dialog uses. */
typealias AppLog = Logger

/** The sort dialog's height: 60% of the screen. */
object DialogSize {
    fun height(): Int = Resources.getSystem().displayMetrics.heightPixels * 60 / 100
}

fun BaseDialogFragment.showError(message: Any?) = showMessage(message?.toString())

fun Fragment.trackPageView(pageName: String) = trackFragmentView(pageName)

/** Intents with extras given one by one. */
fun <T> ActivityNavigator.createIntent(ctx: Context, clazz: Class<out T>, vararg params: Pair<String, Any?>) =
    createIntent(ctx, clazz, params)

/** Makes a code-built screen the content of the activity that owns it. */
object ComponentAttacher {
    fun <T : android.app.Activity> attach(component: UiComponent<T>, owner: T) = UiComponentBinder.bind(component, owner)
}

/* The view factories the vehicle container's toolbar builds its views with: DesignViewFactories, ViewGroupFactories
 * (BookingScreenViews.kt) and this one. */
object AppCompatViewGroupFactories {
    val toolbarFactory: (Context) -> Toolbar = ::Toolbar
}

val ViewFactories.textViewFactory get() = SdkViewFactories.textViewFactory
val ViewFactories.imageViewFactory get() = SdkViewFactories.imageViewFactory
val ViewFactories.viewFactory get() = SdkViewFactories.viewFactory

fun ViewInternals.wrapContextIfNeeded(ctx: Context, theme: Int): Context = wrapContext(ctx, theme)

/** The activity the vehicle container's toolbar is built for. */
val Scope<VehicleContainerActivity>.activity: VehicleContainerActivity get() = owner

/* The container's fragment tags, under the names it reads them by. */
val ListVehicleFragment.Companion.tag: String get() = getTag()
val VehicleManuallyAddEditFragment.Companion.tagName: String get() = TAG

/** An event whose attributes a logger function adds (the container's page logger). */
fun BaseActivity.setMoengageLogEvent(eventName: String, logger: (MutableList<Pair<String, Any>>) -> Unit) =
    setMoengageLogEvent(eventName) { mutableListOf<Pair<String, Any>>().also(logger).forEach { add(it) } }
