package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclepostModel
import io.reactivex.Observable
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.rx2.asFlow
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import kotlin.reflect.KClass

/* The add/edit vehicle form: the calls it makes under its own names. */

/** The fragment's own view model of [clazz], made by Koin. */
fun <T : ViewModel> Fragment.getViewModel(clazz: KClass<T>): T =
    getViewModel(null, null, { ViewModelOwner.from(this, this) }, clazz, null)

fun VehicleViewModel.getVehicleDetail(): LiveData<VehicleDetailModel.Data> = vehicleDetail
fun VehicleViewModel.getGotoSalesState(): LiveData<VehicleViewModel.GotoSalesState> = gotoSalesState
fun VehicleViewModel.getWelcomeNoteState(): LiveData<VehicleViewModel.WelcomeNoteState> = welcomeNoteState
fun VehicleViewModel.getCarModels(): LiveData<List<CarModel.Data>> = carModels

/** The models (with their variants and colours) the form's spinners offer. */
suspend fun VehicleViewModel.fetchCarList() = getListCar()

suspend fun VehicleViewModel.fetchDetailVehicleV2(vehicleId: Int) = getDetailVehicleV2(vehicleId)

/** Saving the form: the plate number is checked first, then the vehicle is added or updated. */
suspend fun VehicleViewModel.submitVehicle(vehicle: VehiclepostModel, photoPath: String?) = validatePlateNumber(vehicle, photoPath)

/** The saved vehicle's id, under the name the form reads it by. */
val VehicleViewModel.GotoSalesState.GotoSales.data: String get() = dataId

fun validateNotEmpty(editText: EditText, emptyMsg: String): Boolean = editText.validateNotEmpty(emptyMsg)

fun validateMinLength(editText: EditText, invalidMsg: String, minLength: Int): Boolean =
    editText.validateMinLength(invalidMsg, minLength)

fun EditText.highlightEditTextHintLinks(links: Array<String>) = highlightEditTextLinks(links)

fun resolveFileInContext(file: File, context: Context): File = file.resolveFileInContext(context)

fun ImagePicker.from(fragmentManager: androidx.fragment.app.FragmentManager) = with(fragmentManager)

fun ImagePicker.Request.requestImage(): Observable<Uri>? = requestImages()

fun <T : Any> Observable<T>.toReceiveChannel(): ReceiveChannel<T> = asFlow().toReceiveChannel()

/** The barcode scanner (ZXing's IntentIntegrator) started from the screen's activity. */
class ScanIntegrator(private val activity: Activity?) {
    fun initiateScan() {
        activity?.let { IntentIntegrator(it).initiateScan() }
    }

    companion object {
        fun parseActivityResult(requestCode: Int, resultCode: Int, data: Intent?): IntentResult? =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
    }
}

/* The permission request's callbacks under their setter names. */
fun PermissionCallbacks.setOnDenied(block: (List<String>) -> Unit) = onDenied(block)

fun AlertBuilder<*>.setNegativeText(buttonText: String, onClicked: (DialogInterface) -> Unit) = negativeButton(buttonText, onClicked)
