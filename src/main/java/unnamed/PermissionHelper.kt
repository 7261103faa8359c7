package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {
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
     * only the missing ones and returns false.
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
            if (coarse != PackageManager.PERMISSION_GRANTED) add(Manifest.permission.ACCESS_COARSE_LOCATION)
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
