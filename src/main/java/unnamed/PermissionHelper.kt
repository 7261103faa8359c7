package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {
    /** Hands a permission result to the callbacks registered for its request code. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        unnamed.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)

    /**
     * Returns true only when camera and storage are both already granted. Otherwise it requests
     * just the missing ones and returns false; the result arrives in the activity's permission
     * callback with requestCode.
     */
    @SuppressLint("InlinedApi")
    fun requestCameraAndStoragePermissions(activity: Activity, requestCode: Int): Boolean {
        val applicationContext = activity.applicationContext
        val cameraPermission =
            ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA)
        // Below API 33 storage is checked through WRITE_EXTERNAL_STORAGE, from TIRAMISU on through
        // READ_MEDIA_IMAGES. The InlinedApi suppression covers the newer constant on older builds.
        val permissionForApi =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) Manifest.permission.WRITE_EXTERNAL_STORAGE else Manifest.permission.READ_MEDIA_IMAGES
        val storagePermission =
            ContextCompat.checkSelfPermission(applicationContext, permissionForApi)

        return mutableListOf<String>().apply {
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) add(Manifest.permission.CAMERA)
            if (storagePermission != PackageManager.PERMISSION_GRANTED) add(permissionForApi)
        }.let {
            if (it.isEmpty()) {
                true
            } else {
                ActivityCompat.requestPermissions(activity, it.toTypedArray(), requestCode)
                false
            }
        }
    }

    /**
     * Same rule for coarse and fine location: true when both are granted, otherwise it requests
     * the missing ones, with coarse always included when fine is missing, and returns false.
     */
    fun requestLocationPermissions(activity: Activity, requestCode: Int): Boolean {
        val applicationContext = activity.applicationContext
        val coarse =
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        val fine =
            ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

        return mutableListOf<String>().apply {
            if (coarse != PackageManager.PERMISSION_GRANTED || fine != PackageManager.PERMISSION_GRANTED) add(Manifest.permission.ACCESS_COARSE_LOCATION)
            if (fine != PackageManager.PERMISSION_GRANTED) add(Manifest.permission.ACCESS_FINE_LOCATION)
        }.let {
            if (it.isEmpty()) {
                true
            } else {
                ActivityCompat.requestPermissions(activity, it.toTypedArray(), requestCode)
                false
            }
        }
    }
}

/**
 * The callbacks block runs before any check, so its handlers are in place before onFinish or any
 * other callback can fire.
 */
fun requestPermissions(activity: Activity, permissions: Array<String>, callbacks: PermissionCallbacks.() -> Unit) {
    val permissionCallbacks = PermissionCallbacks()
    permissionCallbacks.permissions = permissions.toList()
    callbacks(permissionCallbacks)

    // Get permissions that have not been granted
    val permissionsToRequest = permissions
        .filter { permission -> !activity.hasPermission(permission) }
        .toMutableList()

    Logger2.log("cek permission granted = $permissionsToRequest")
    Logger2.log("cek permission granted = ${permissionsToRequest.isNotEmpty()}")

    // If all permissions are granted, finish.
    if (permissionsToRequest.isEmpty()) {
        // When nothing is missing, onFinish is called at once and no request code is generated.
        permissionCallbacks.onFinish()
        return
    }

    permissionCallbacks.clearCampaigns()

    // Split into permissions that need a rationale first and those that are requested directly.
    val permissionsToAsk = mutableListOf<String>()
    // Permissions that need a rationale go to permissionsToAsk. The rest stay here and are
    // requested directly.
    val permissionsToDelete =
        permissionsToRequest.filter { permission ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                permissionsToAsk.add(permission)
                false
            } else {
                true
            }
        }.toMutableList()

    // Get a request code for the callbacks.
    val resultCode = PermissionRequestRegistry.generateCode(permissionCallbacks)

    Logger2.log("cek permission granted 1 = ${permissionsToAsk.isNotEmpty()}")
    Logger2.log("cek permission granted 2 = ${permissionsToDelete.isNotEmpty()}")
    Logger2.log("cek permission granted 3 = $resultCode")
    Logger2.log("cek permission granted 4 = ${permissionsToDelete.toTypedArray()}")
    Logger2.log("cek permission granted 5 = $permissionsToDelete")

    // If any permission needs a rationale, nothing is requested here, not even
    // permissionsToDelete. The retry request carries only permissionsToAsk.
    if (permissionsToAsk.isNotEmpty()) {
        // Hand the permissions that need a rationale to the callbacks together with a retry request.
        val retryRequest = RetryRequest(activity, permissionsToAsk, resultCode)

        permissionCallbacks.onCampaignReceived(retryRequest)
    } else if (permissionsToDelete.isNotEmpty()) {
        ActivityCompat.requestPermissions(activity, permissionsToDelete.toTypedArray(), resultCode)
    }

}

/**
 * grantResults is read at the same index as permissions, so both arrays must be the same length.
 * An empty permissions array leaves allGranted true, so onFinish is reported. If no callbacks are
 * registered for requestCode, the results are worked out but nobody is told.
 */
fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray,) {
    // Look up the callbacks registered for this request code; may be null.
    val permissionCallbacks = PermissionRequestRegistry.getCallbacks(requestCode)

    var allGranted = true
    val deniedCampaignIds = mutableListOf<String>()
    val deletedCampaigns = mutableListOf<String>()

    permissions.forEachIndexed { index, permission ->
        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
            allGranted = false
            // If rationale should be shown...
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                deniedCampaignIds.add(permission)
            } else {
                // Else delete
                deletedCampaigns.add(permission)
            }
        }
    }

    if (allGranted) {
        permissionCallbacks?.onFinish?.invoke()
        return
    }

    if (deniedCampaignIds.isNotEmpty()) {
        permissionCallbacks?.onCampaignsExpired(deniedCampaignIds)
    }
    if (deletedCampaigns.isNotEmpty()) {
        permissionCallbacks?.onCampaignsDeleted(deletedCampaigns)
    }
}

fun Activity.hasPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** [requestPermissions] from the activity itself. */
fun Activity.askPermissions(permissions: Array<String>, callbacks: PermissionCallbacks.() -> Unit) =
    requestPermissions(this, permissions, callbacks)

/** [requestPermissions] with the activity as argument. */
@JvmName("askPermissionsOf")
fun askPermissions(activity: Activity, permissions: Array<String>, callbacks: PermissionCallbacks.() -> Unit) =
    requestPermissions(activity, permissions, callbacks)

/** [requestPermissions] from the activity itself, the permissions listed one by one. */
@JvmName("askPermissionsListed")
fun Activity.askPermissions(vararg permissions: String, callbacks: PermissionCallbacks.() -> Unit) =
    requestPermissions(this, arrayOf(*permissions), callbacks)
